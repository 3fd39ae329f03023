/*
 * Lets the user pick a mail app. onCreate scans installed packages and keeps those whose package
 * name looks like a mail client. With none, it shows a toast and closes; with one, it launches
 * that app and closes; with several, it lists them with a click handler. Each entry is a map with
 * icon, appName and packageName keys that the adapter binds to the row views.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Mail List Activity
 */
public class MailListActivity extends Activity {

    /**
     * Raw list of HashMap entries, one per matching package, handed to the adapter.
     */
    ArrayList mailAccounts = new ArrayList();
    private MailAccountAdapter mailListAdapter;

    // Views
    private ListView mailListView;

    /**
     * Init Page
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MobArkAgent.setHardwareAccelerated(this);
        
        setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_maillist"));
        
        ActivityUtil.applySecureFlag(this);

        mailListView = (ListView) findViewById(AppUtil.getResourceId(this, "R.id.exmobi_lv"));
        ActivityUtil.applySecureFlag(this);
        PackageManager pageManager = getPackageManager();

        // Get all mail app and all account
        List<PackageInfo> listPackages = pageManager.getInstalledPackages(0);
        for (PackageInfo info : listPackages) {
            HashMap<String, Object> temp = new HashMap<String, Object>();
            // 判断邮箱应用，从包名中判断
            if (isMailPackage(info.applicationInfo.packageName)) {
                Drawable icon = info.applicationInfo.loadIcon(pageManager);
                CharSequence appName = info.applicationInfo.loadLabel(pageManager);
                String packageName = info.applicationInfo.packageName;
                temp.put("icon", icon);
                temp.put("appName", appName);
                temp.put("packageName", packageName);

                mailAccounts.add(temp);
            }
        }

        if (mailAccounts.size() == 0) { // No mail app
            Toast.makeText(this, StringResources.getString("exmobi_mailistactivity_setaccount", this), 2000).show();
            finish();
        } else if (mailAccounts.size() == 1) {// only one mail app
            // The single entry is started through its launcher intent; if the package has no
            // launcher entry nothing starts, and the activity closes either way.
            String packageName = ((HashMap) mailAccounts.get(0)).get("packageName").toString();
            Intent intent = pageManager.getLaunchIntentForPackage(packageName);
            if (intent != null)
                startActivity(intent);
            finish();
        } else {// Show Mail List Page
            mailListView.setOnItemClickListener(new ListItemClickHandler(this));
        }

        // The adapter is built in every branch, even after finish has been called; the key array
        // and the view id array are matched by position.
        mailListAdapter = new MailAccountAdapter(this, mailAccounts, AppUtil
                .getResourceId(this, "R.layout.exmobi_list_item"), new String[] { "icon", "appName", "packageName" },
                new int[] { AppUtil.getResourceId(this, "R.id.exmobi_icon"), AppUtil.getResourceId(this, "R.id.exmobi_appName"),
                        AppUtil.getResourceId(this, "R.id.exmobi_packageName") });
        mailListView.setAdapter(mailListAdapter);
    }

    /**
     * 判断是否邮箱应用
     */
    private boolean isMailPackage(String pkgName) {
        // Case-sensitive substring checks: a name containing mail (com.example.mail), a name
        // containing both google and gm, or one fixed package name counts as a mail app.
        if (pkgName.contains("mail") || (pkgName.contains("google") && pkgName.contains("gm"))
                || pkgName.contains("com.bbt.sm.pro")) {
            return true;
        } else {
            return false;
        }
    }
}
