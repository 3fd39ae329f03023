// Stand-in for the Baidu Frontia SDK's FrontiaApplication: the application base class the SDK
// asked apps to extend. Here it is a plain Application that keeps the process's context.
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

/** An Application that makes its context available to the map stand-ins. */
public class FrontiaApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	/** The application context, once the application has been created. */
	public static Context getFrontiaContext() {
		return context;
	}
}
