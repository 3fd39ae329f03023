package be.mirenia.swiftp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class SettingActivity extends Activity {
	SharedPreferences preferences;
	EditText accountInput, passwordInput, portInput;
	CheckBox anonymousCheckBox;
	boolean isAnonymous;
	String username, password;
	int port;

	private void initViews() {

		 ((ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_header_left"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		 
		 ((ImageView) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_header_right"))).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Read the entered values
					boolean newIsAnonymous = anonymousCheckBox.isChecked();
					String newUsername = accountInput.getText().toString();
					String newPassword = passwordInput.getText().toString();
					int newPort;
					try {
						newPort = Integer.valueOf(portInput.getText().toString());
					} catch (NumberFormatException e) {
						newPort = port;
					}

					// Save config to SharedPreference
					SharedPreferences.Editor editor = preferences.edit();
					boolean hasChange = false;
					if (!(isAnonymous == newIsAnonymous && username.equals(newUsername)
							&& password.equals(newPassword) && port == newPort))
						hasChange = true;

					if (hasChange) { // Only save configuration when there is a
										// change
						editor.putBoolean("isAnonymous", newIsAnonymous);
						editor.putString("username", newUsername);
						editor.putString("password", newPassword);
						editor.putInt("portNum", newPort);
						editor.commit();

						stopServer();

						Toast.makeText(getApplicationContext(), AppUtil.getResourceId(SettingActivity.this,
								"R.string.exmobi_close_server"), Toast.LENGTH_SHORT).show();
					}

					finish();
				}
			});

		
		accountInput = (EditText) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_input_account"));
		accountInput.setText(username);

		passwordInput = (EditText) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_input_password"));
		passwordInput.setText(password);

		portInput = (EditText) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_input_port"));
		portInput.setText("" + port);

		anonymousCheckBox = (CheckBox) findViewById(AppUtil.getResourceId(this,"R.id.exmobi_checkbox_anonymous"));
		anonymousCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							accountInput.setEnabled(false);
							passwordInput.setEnabled(false);
						} else {
							accountInput.setEnabled(true);
							passwordInput.setEnabled(true);
						}
					}

				});
		anonymousCheckBox.setChecked(isAnonymous);

	}

	final void stopServer() {
		Context appContext = this.getApplicationContext();

		Intent ftpService = new Intent(appContext, FTPServerService.class);
		stopService(ftpService);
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
        
        ActivityUtil.applySecureFlag(SettingActivity.this);
        
        if(AppConfig2.isPad){
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_setting_pad"));
        }else{
        	setContentView(AppUtil.getResourceId(this, "R.layout.exmobi_setting"));
        }

       

		preferences = FTPServerService.getPreferences();
		isAnonymous = preferences.getBoolean("isAnonymous", true);
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		port = preferences.getInt("portNum", 2121);

		initViews();
	}

}
