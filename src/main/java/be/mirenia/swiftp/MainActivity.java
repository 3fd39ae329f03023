package be.mirenia.swiftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.net.InetAddress;

import android.support.v4.content.LocalBroadcastManager;

/**
 * The main activity of the application. Also controls the FTPServerService
 * lifecycle.
 */

public class MainActivity extends Activity {
	static String logTag = "ftp";
	private TextView ipAddressView, instructionView, instructionPreView;
	private ImageView startStopButton;
	private ImageView wifiStateImage;
	Activity activity;
	BroadcastReceiver wifiStateReceiver;

	/**
	 * Stops the FTP server and cancels all notifications of this application.
	 */
	final void stopServerAndNotifications() {

		Context appContext = this.getApplicationContext();
		Intent ftpService = new Intent(appContext, FTPServerService.class);
		stopService(ftpService);
		NotificationManager nm = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * Warn the user if external storage is unavailable for some reason.
	 */
	final void warnIfStorageUnavailable() {
		String state = Environment.getExternalStorageState();
		if (!AppUtil.isStorageAvailable()){
			Log.v(logTag, "Warning due to storage state " + state);
			Toast toast = Toast.makeText(this,
					AppUtil.getResourceId(this, "R.string.exmobi_storage_warning"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Asks before stopping a running server and leaving.
	 */
	final void confirmExit() {
		if (FTPServerService.isRunning()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					AppUtil.getResourceId(this,"R.string.exmobi_ftp_closeserver"))
					.setTitle(AppUtil.getResourceId(this,"R.string.exmobi_res_msg_ask"))
					.setPositiveButton(
							AppUtil.getResourceId(this,"R.string.exmobi_ok"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int w) {
									stopServerAndNotifications();
									finish();
									return;
								}
							})
					.setNegativeButton(
							AppUtil.getResourceId(this,"R.string.exmobi_cancel"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int w) {
									return;
								}
							});
			AlertDialog confirmDialog = builder.create();
			confirmDialog.show();
			return;
		} else { // If server is not running, then don't bother asking
			stopServerAndNotifications();
			finish();
		}
	}

	/**
	 * The back key asks for confirmation before leaving.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
			confirmExit();
			return true;
		}
		return super.onKeyUp(keyCode, msg);
	}

	/**
	 * Receives the FTP server's state broadcasts and refreshes the UI.
	 */
	BroadcastReceiver serverStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUi();
		}
	};

	private void setTextById (int id, String txt) {
		TextView v= (TextView) findViewById(id);
		v.setText(txt);
	}
		
	
	/**
	 * Called when activity is first created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 使用硬件加速机制
        MobArkAgent.setHardwareAccelerated(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ActivityUtil.applySecureFlag(MainActivity.this);
        
        if(AppConfig2.isPad){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_activity_main_pad"));
        }else{
        	setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_activity_main"));
        }

		activity = this;
		if (Globals.getAppContext() == null) {
			/*
			 * No application context stored yet: store it in Globals.
			 */

			Context ctx = activity.getApplicationContext();
			if (ctx == null)
				throw new NullPointerException("Null context!?!?!?");
			Globals.setAppContext(ctx);
		}

		/*
		 * Define a broadcast receiver that will trap wifi state changes and
		 * update the onscreen messages. Will be registered during onResume().
		 */

		wifiStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateUi();
			}
		};
        ((ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_header_left"))).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish(); 				
			}
		});
        
        
 		((TextView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_header_text"))).setText(AppUtil.getResourceId(this,"R.string.exmobi_ftp_manager"));
        ((ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_header_right"))).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
				
			}
		});
 		
 		ipAddressView = (TextView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_ip_address"));
 		instructionView = (TextView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_instruction"));
 		instructionPreView = (TextView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_instruction_pre"));

		startStopButton = (ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_start_stop_button"));
		startStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Globals.setLastError(null);
				File root = new File("/");
				if (root.isDirectory()) {
					/* Start or stop the FTP server */
					Context ctx = activity.getApplicationContext();
					Intent ftpService = new Intent(ctx,
							FTPServerService.class);
					Globals.setRootDir(root);
					if (FTPServerService.isRunning() == false) {
						warnIfStorageUnavailable();
						if (AppUtil.isStorageAvailable()){
							ctx.startService(ftpService);
						}
					} else {
						ctx.stopService(ftpService);
					}
				}
			}
		});
		
		wifiStateImage  = (ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_wifi_state_image"));
		wifiStateImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent1 = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
				startActivity(intent1);

			}
		});

		updateUi();
	}


	public void updateUi() {
		Log.v(logTag, "Updating UI");
		// Update the state of text views
		WifiManager wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getWifiState();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo(); // gets current
																// wifi status
		String ssid = null;
		if (wifiInfo!= null){
			ssid = wifiInfo.getSSID();
		}

        boolean wifiConnected = FTPServerService.isWifiConnected();
		setTextById(AppUtil.getResourceId(this,"R.id.exmobi_wifi_state"), wifiConnected ? ssid
				: getString(AppUtil.getResourceId(this,"R.string.exmobi_no_wifi_hint")));
		ImageView iv = (ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_wifi_state_image"));
		iv.setImageResource(wifiConnected? AppUtil.getResourceId(this,"R.drawable.exmobi_wifi_state4"): AppUtil.getResourceId(this,"R.drawable.exmobi_wifi_state0"));

		boolean isRunning = FTPServerService.isRunning();
		if (isRunning) {
			startStopButton.setImageResource(AppUtil.getResourceId(this,"R.drawable.exmobi_record_list_delete_image"));
			Log.d(logTag,"updateUi: server is running");
			InetAddress address = FTPServerService.getLocalAddress();
			if (address == null) {
				// We are supposedly running, but we can't get our IP?
				// Something must be up with our network. Pull the breaks now!
				Context ctx = activity.getApplicationContext();
				Intent ftpService = new Intent(ctx,
						FTPServerService.class);
				ctx.stopService(ftpService);
				this.ipAddressView.setText("");
			}
			else {
				this.ipAddressView
						.setText("ftp://"
								+ address.getHostAddress()
								+ ((FTPServerService.getPort() == 21) ? ""
										: (":" + FTPServerService.getPort())));
			}

		} else {
			startStopButton.setImageResource(AppUtil.getResourceId(this,"R.drawable.exmobi_btn_bottom_last"));
		}

		// Depending on wifi and server status, we enable or disable various
		// buttons and info boxes in the GUI
		startStopButton.setEnabled(wifiConnected);// 使能
		TextView startStopButtonTxt = (TextView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_start_stop_button_text"));
		
		if (wifiConnected) {
			startStopButtonTxt.setText(isRunning ? AppUtil.getResourceId(this,"R.string.exmobi_stop_server")
					: AppUtil.getResourceId(this,"R.string.exmobi_start_server"));
		} else {
			if (FTPServerService.isRunning() ){
				Context ctx = activity.getApplicationContext();
				Intent ftpService = new Intent(ctx, FTPServerService.class);
				ctx.stopService(ftpService);
			}
			startStopButtonTxt.setText(AppUtil.getResourceId(this,"R.string.exmobi_no_wifi"));
		}

		ipAddressView.setVisibility(isRunning ? View.VISIBLE
				: View.INVISIBLE);
		instructionView.setVisibility(isRunning ? View.VISIBLE
				: View.GONE);
		instructionPreView.setVisibility(isRunning ? View.GONE
						: View.VISIBLE);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, AppUtil.getResourceId(this,"R.string.exmobi_menu_settings"));
		return true;
	}

	/**
	 * Called when a menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case 1:
			Intent newConfig = new Intent(this, SettingActivity.class);
			startActivity(newConfig);
			break;
		}

		return true;
	}

	/**
	 * On pause, should disable the wifi listeners
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.v(logTag, "Unregistered for wifi updates");
		LocalBroadcastManager localBroadcaster = LocalBroadcastManager
				.getInstance(this);
		unregisterReceiver(wifiStateReceiver);
		Log.v(logTag, "Unregistering the FTPServer actions");
		localBroadcaster.unregisterReceiver(serverStateReceiver);
	}

	/**
	 * Recheck activity status on resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateUi();
		Log.v(logTag, "Registered for wifi updates");
		
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		LocalBroadcastManager localBroadcaster = LocalBroadcastManager
				.getInstance(this);
		registerReceiver(wifiStateReceiver, wifiFilter);
		Log.v(logTag, "Registering the FTP server actions");
		IntentFilter serverFilter = new IntentFilter();
		serverFilter.addAction("be.mirenia.swiftp.FTPServerService.STARTED");
		serverFilter.addAction("be.mirenia.swiftp.FTPServerService.STOPPED");
		serverFilter.addAction("be.mirenia.swiftp.FTPServerService.FAILEDTOSTART");
		localBroadcaster.registerReceiver(serverStateReceiver, serverFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		updateUi();
	}

}
