package com.app.onconnect;

import android.app.Application;

public class MyApplication extends Application {
	/**
	 * Static and initially empty; nothing in this class assigns it.
	 */
	public static String  database_path="";
	@Override
	public void onCreate() {

		super.onCreate();
		System.out.println("in my applicaation");
	}
}
