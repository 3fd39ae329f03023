/*
 * Static helpers for Android activities: starting components or whole apps from strings, reading
 * and writing typed values in the app's private shared preferences, setting window flags, and
 * freeing memory by killing background processes. Every preference helper opens the same file, the
 * one named by AppUtils.getPreferenceName. Values written by savePreference2 can therefore be read
 * back by loadPreference or getPreference and deleted by removePreference2. The memory helpers
 * read ActivityManager.MemoryInfo and turn bytes into whole megabytes.
 */
package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.AppUtils;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.util.AppUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActivityUtil {

	/**
	 * Returns free system memory in whole megabytes, dropping any remainder: 1,610,612,736 bytes
	 * available gives 1536.
	 */
	public static int getAvailableMemory(Context ctx) {
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return (int) (mi.availMem / 1048576L);
	}

	/**
	 * Starts an explicit component from compName, where index 0 is the package, 1 the class and 2
	 * an extras string that may be empty. It returns -1 for a null context or empty names, -2 once
	 * startActivity returns, 0 when the failure message begins with the explicit-activity text,
	 * and 1 for any other failure.
	 */
	public static int startAppComponent(Context ctx, String[] compName, boolean isJumpHomePage) {
		int nRet = 0;
		Intent it = new Intent();
		if (ctx == null || compName.length <= 0 || compName[0].length() <= 0 || compName[1].length() <= 0) {
			nRet = -1;
		} else {

			it.setComponent(new ComponentName(compName[0], compName[1]));
			// The VIEW action is set only when isJumpHomePage is true; otherwise the intent
			// carries just the component and extras.
			if(isJumpHomePage)
				it.setAction("android.intent.action.VIEW");

			String sInparam = compName[2];
			if (sInparam != null && sInparam.length() > 0) {
				// Extras are written as "key:value" pairs separated by "|"; a pair with no ':'
				// is skipped.
				String[] arrParams = sInparam.split("\\|");
				for (int i = 0; i < arrParams.length; i++) {
					// For "user: tom|mode:2" this puts the extras user=tom and mode=2. A value
					// that holds its own ':' is cut there, so "t:1:2" stores t=1.
					String[] sItems = arrParams[i].split(":");
					if (sItems.length < 2)
						continue;
					it.putExtra(sItems[0].trim(), sItems[1].trim());
				}
			}
			try {
				// NEW_TASK lets a non-activity context start the target, and REORDER_TO_FRONT
				// brings an existing instance forward instead of stacking a new one.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				ctx.startActivity(it);		
				nRet = -2;
			} catch (Exception ex) {
				Log.e("ActivityUtil", "jsStartActivity(): " + ex.getMessage());
				// A missing target is told apart from other failures only by the text of the
				// exception message.
				if (ex.getMessage().startsWith("Unable to find explicit activity"))
					nRet = 0;
				else
					nRet = 1;
			}
		}
		return nRet;
	}

	/**
	 * Reads a string from the app's private preference file and returns sDefault when the key is
	 * absent.
	 */
	public static String getPreference(Context context, String sKey,
			String sDefault) {
		SharedPreferences pref = context.getSharedPreferences(
				AppUtils.getPreferenceName(context), Context.MODE_PRIVATE);
		return pref.getString(sKey, sDefault);
	}

	/**
	 * Adds FLAG_SECURE, which keeps the window out of screenshots, only when a setting exists and
	 * its prohibitScreenshot is set; with no setting it does nothing.
	 */
	public static void applySecureFlag(Activity activity) {
		if ( AppConfig2.getSetting()!=null) {
			if (AppConfig2.getSetting().prohibitScreenshot) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}
	
	public static void startActivityAtPage(Context context, int requestcode, int nPageId, Class<?> pageClass) {
		Intent itData = new Intent(context, pageClass);
		itData.putExtra("pageIndex", nPageId);
		try {
			// The page number travels in the "pageIndex" extra, and a missing activity is logged
			// instead of thrown.
			context.startActivity(itData);
		} catch (android.content.ActivityNotFoundException ex) {
			Log.e("ActivityUtil", "startActivity(): " + ex.getMessage());
		}
	}

	/**
	 * Deletes sKey with a synchronous commit; any failure is logged and swallowed.
	 */
	public static void removePreference2(Context context, String sKey) {
		try {
			SharedPreferences pref = context.getSharedPreferences(
					AppUtils.getPreferenceName(context), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.remove(sKey);
			edit.commit();
		} catch (Exception ex) {
			Log.e("ActivityUtil", "removePreference(): " + ex.getMessage());
		}
	}

	// save a key/value
	public static void savePreference2(Context context, String sKey,
			Object Value) {
		// A null context, key or value returns at once, so a null is never stored; keys are
		// removed through removePreference2.
		if (context == null || sKey == null || Value == null) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(
				AppUtils.getPreferenceName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		try {
			// Only String, Boolean, Float, Integer and Long are written; any other type falls
			// through, and commit runs with nothing changed.
			if (Value instanceof java.lang.String) {
				edit.putString(sKey, (String) Value);
			} else if (Value instanceof Boolean) {
				edit.putBoolean(sKey, ((Boolean) Value).booleanValue());
			} else if (Value instanceof Float) {
				edit.putFloat(sKey, ((Float) Value).floatValue());
			} else if (Value instanceof Integer) {
				edit.putInt(sKey, ((Integer) Value).intValue());
			} else if (Value instanceof Long) {
				edit.putLong(sKey, ((Long) Value).longValue());
			}
			edit.commit();
		} catch (Exception ex) {
			Log.e("ActivityUtil", "savePreference(): " + ex.getMessage());
		}
	}

	/**
	 * Frees memory by killing user processes from the running list. With bNow it kills every
	 * process that qualifies, otherwise only the one with the largest total PSS. It skips this
	 * app's own process, system apps, names containing "input" or any of the fixed exclusion
	 * substrings, and names that don't resolve to an installed package.
	 */
	public static void killMemoryHogs(Context ctx, boolean bNow) {
		int availMem = 0, thresHold = 0;
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		availMem = (int) (mi.availMem / 1048576L); // 剩余内存
		thresHold = (int) (mi.threshold / 1048576L); // 内存阀值
		boolean b = mi.lowMemory; // 是否低内存
		PackageManager packageManger = ctx.getPackageManager();

		// The toast is shown before any process is touched.
		AppUtil.showToast(StringResources.getString(
				"exmobi_res_mem_hold", ctx), Toast.LENGTH_SHORT);

		Log.i("availMem ", mi.availMem + "\n");
		Log.i("lowMemory ", mi.lowMemory + "\n");
		Log.i("threshold ", mi.threshold + "\n");

		// get all processes which is running
		List<ActivityManager.RunningAppProcessInfo> appProcesslist = am
				.getRunningAppProcesses();
		// insert map
		Map<Integer, String> pidMap = new TreeMap<Integer, String>();
		// A TreeMap keyed by pid makes the loop below visit processes in ascending pid order.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesslist) {
			pidMap.put(appProcess.pid, appProcess.processName);
		}

		int pid = 0;
		String pkName = null;
		int memSize = 0;
		Collection<Integer> keys = pidMap.keySet();

		for (int key : keys) {
			int pids[] = new int[1];
			pids[0] = key;
			android.os.Debug.MemoryInfo[] memoryInfo = am
					.getProcessMemoryInfo(pids);
			for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfo) {
				ApplicationInfo appInfo = null;
				String processName = pidMap.get(pids[0]);
				try {
					// The process name is used as a package name, so a process named like
					// "pkg:remote" fails the lookup, leaves appInfo null and is skipped.
					appInfo = packageManger.getApplicationInfo(processName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("ActivityUtil",
							"getMemoryInfo() " + e.getMessage());
				}

				if (appInfo == null
						|| AppUtils.packageName.equalsIgnoreCase(processName)
						|| (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
						|| processName.contains("input")
						|| processName.contains("qq")) {
					// nothing to do;
					continue;
				}
				if (processName.contains("tencent")) {
					continue;
				}

				// With bNow each process is killed as soon as it is met, and restartPackage is
				// called on its name.
				if (bNow) {
					try {
						pid = pids[0];
						pkName = processName;
						Process.killProcess(pid);
						am.restartPackage(pkName);
					} catch (Exception e1) {
						Log.e("ActivityUtil",
								"getMemoryInfo() " + e1.getMessage());
					}
				} else if (memSize < pidMemoryInfo.getTotalPss()) {
					memSize = pidMemoryInfo.getTotalPss();
					pid = pids[0];
					pkName = processName;
				}
			}
		}

		// pid stays 0 when no process qualified, so nothing is killed here; in bNow mode the
		// killing already happened in the loop.
		if (pid != 0 && !bNow) {
			try {
				Process.killProcess(pid);
				am.restartPackage(pkName);
				Log.i("ActivityUtil", "getMemoryInfo(): killed process pid = "
						+ pid + ", pkname = " + pkName);
			} catch (Exception e1) {
				Log.e("ActivityUtil", "getMemoryInfo() " + e1.getMessage());
			}
		}
	}

	/**
	 * Reads sKey with a type taken from the class of value, which is also the default. Any other
	 * type, or a null value, returns the empty string. A key stored with a different type throws
	 * ClassCastException, which is logged, and the empty string comes back.
	 */
	public static Object loadPreference(Context context, String sKey,
			Object value) {
		SharedPreferences pref = context.getSharedPreferences(
				AppUtils.getPreferenceName(context), Context.MODE_PRIVATE);
		Object oValue = "";
		try {
			if (value instanceof String) {
				oValue = pref.getString(sKey, (String) value);
			} else if (value instanceof Boolean) {
				oValue = pref.getBoolean(sKey, ((Boolean) value).booleanValue());
			} else if (value instanceof Float) {
				oValue = pref.getFloat(sKey, ((Float) value).floatValue());
			} else if (value instanceof Integer) {
				oValue = pref.getInt(sKey, ((Integer) value).intValue());
			} else if (value instanceof Long) {
				oValue = pref.getLong(sKey, ((Long) value).longValue());
			}
			return oValue;
		} catch (Exception ex) {
			Log.e("ActivityUtil", "savePreference(): " + ex.getMessage());
		}
		return oValue;
	}

	public static void removeTitleBar(Activity act) {
		// requestWindowFeature must run before the activity sets its content view, or the platform
		// throws.
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@SuppressWarnings("deprecation")
	public static boolean startAppByPackage(Context ctx, String pkgName) {
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = packageManager.getPackageInfo(pkgName, 1);
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(ctx,
					ctx.getResources().getString(AppUtil.getResourceId(ctx, "R.string.exmobi_install_fail")),
					Toast.LENGTH_LONG).show();
			return false;
		}
		ActivityInfo[] activitis = pi.activities;
		ActivityInfo mainActivityInfo = activitis[0];
		if (mainActivityInfo == null) {
			Toast.makeText(ctx,
					ctx.getResources().getString(AppUtil.getResourceId(ctx, "R.string.exmobi_install_fail")),
					Toast.LENGTH_LONG).show();
		} else {
			String mainActivityName = mainActivityInfo.name;

			Intent intType = new Intent();

			Log.i("pkgname = ", pkgName);
			Log.i("activityname =", mainActivityName);

			intType.setComponent(new ComponentName(pkgName, mainActivityName));
			try {
				ctx.startActivity(intType);
			} catch (Exception ex) {
				// As a fallback it sends an intent whose action is the package name, with
				// NEW_TASK. If that also fails, a toast is shown through the application context
				// held by GaeaManager.
				try {
					Intent connecttionIntent = new Intent();
					connecttionIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					connecttionIntent.setAction(pkgName);
					ctx.startActivity(connecttionIntent);

				} catch (Exception e) {
					Toast
							.makeText(
									GaeaManager.appContext,
									StringResources
											.getString("exmobi_activityutil_connfail",
													GaeaManager.appContext),
									Toast.LENGTH_LONG).show();
				}
			}
			return true;
		}
		return false;
	}

}
