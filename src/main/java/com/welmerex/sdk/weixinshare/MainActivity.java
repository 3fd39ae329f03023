/*
 * Bare activity whose onCreate only calls the Activity superclass.
 */
package com.welmerex.sdk.weixinshare;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
