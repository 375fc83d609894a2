/*
 * Base activity that loads the default shared preferences in onCreate and gives subclasses string
 * get and put helpers over them. It also declares two setup methods that each subclass must
 * supply.
 */
package com.app.onconnect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

public abstract class CustomActivity extends BaseActivity {
	public Context context;
	public ImageButton logo;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public String dir=Environment.getExternalStorageDirectory().toString()
		 		+ "/OnConnect";
	public static final String SAVE_FILE = "OnConnect/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set during onCreate, so updatePref and returnPref throw a null reference error if a
		// subclass calls them before super.onCreate.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		

		loadView();
	}

	@SuppressLint("NewApi")
	private void loadView() {
		try {
		
			int sdkVersion = Build.VERSION.SDK_INT;

		} catch (Exception e) {
		}
	}

	public abstract void initComponents();

	public abstract void addListener();
	
	@Override
	public void updatePref(String key, String value) {
		editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, and its result is ignored.
		editor.commit();
	}
	
	public String returnPref(String val, String def) {
		// def is returned when the key is absent.
		return preferences.getString(val, def);
	}

}
