package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig2;
import com.welmerex.gaea.client.config.StringResources;
import com.welmerex.gaea.client.setting.ClientSettings;

/**
 * The client's settings: the gateway's address, its plain and secure ports and whether to use the
 * secure one. Saving writes setting.xml.
 */
public class SettingActivity extends Activity {
	EditText ipInput;
	EditText portInput;
	EditText sslPortInput;
	CheckBox httpsCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientSettings setting = AppConfig2.getSetting();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ipInput = addField(layout, "exmobi_basic_setting_view_ip", setting.ip, false);
		portInput = addField(layout, "exmobi_basic_setting_port", String.valueOf(setting.normalPort), true);
		sslPortInput = addField(layout, "exmobi_basic_setting_sport", String.valueOf(setting.sslPort), true);
		httpsCheck = new CheckBox(this);
		httpsCheck.setText(StringResources.getString("exmobi_basic_setting_use_sport", this));
		httpsCheck.setChecked(setting.isHttps);
		layout.addView(httpsCheck);
		Button save = new Button(this);
		save.setText(StringResources.getString("exmobi_ok", this));
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(save);
		setContentView(layout);
	}

	private EditText addField(LinearLayout layout, String label, String value, boolean number) {
		TextView text = new TextView(this);
		text.setText(StringResources.getString(label, this));
		layout.addView(text);
		EditText input = new EditText(this);
		input.setText(value);
		if (number) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		layout.addView(input);
		return input;
	}

	/** Keeps a port that does not parse as it was, then writes the settings and closes. */
	void save() {
		ClientSettings setting = AppConfig2.getSetting();
		setting.ip = ipInput.getText().toString().trim();
		try {
			setting.normalPort = Integer.parseInt(portInput.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		try {
			setting.sslPort = Integer.parseInt(sslPortInput.getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		setting.isHttps = httpsCheck.isChecked();
		AppConfig2.getInstance().trySaveSetting();
		finish();
	}
}
