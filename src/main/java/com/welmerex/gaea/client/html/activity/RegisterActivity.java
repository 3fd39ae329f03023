package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.core.event.LoginEvent;
import com.welmerex.gaea.client.core.event.MessageDispatcher;
import com.welmerex.gaea.client.setting.ClientSettings;

/**
 * Registers the user of the client: name, phone number and enterprise code, kept in the settings
 * and sent to the gateway in a login request.
 */
public class RegisterActivity extends Activity {
	EditText nameInput;
	EditText phoneInput;
	EditText ecInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientSettings setting = AppConfig2.getSetting();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameInput = addField(layout, "exmobi_register_username_text", setting.registerName);
		phoneInput = addField(layout, "exmobi_register_phonenumber_text", setting.registerPhone);
		ecInput = addField(layout, "exmobi_register_ec_text", setting.registerEc);
		Button ok = new Button(this);
		ok.setText(StringResources.getString("exmobi_ok", this));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	private EditText addField(LinearLayout layout, String label, String value) {
		TextView text = new TextView(this);
		text.setText(StringResources.getString(label, this));
		layout.addView(text);
		EditText input = new EditText(this);
		input.setText(value);
		layout.addView(input);
		return input;
	}

	void register() {
		ClientSettings setting = AppConfig2.getSetting();
		setting.registerName = nameInput.getText().toString().trim();
		setting.registerPhone = phoneInput.getText().toString().trim();
		setting.registerEc = ecInput.getText().toString().trim();
		AppConfig2.getInstance().trySaveSetting();
		LoginEvent login = new LoginEvent();
		login.name = setting.registerName;
		login.msisdn = setting.registerPhone;
		login.ec = setting.registerEc;
		MessageDispatcher.getInstance().send(1, login, this);
		finish();
	}
}
