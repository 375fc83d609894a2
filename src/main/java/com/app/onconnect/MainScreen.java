package com.app.onconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.onconnect.chemotherapy.ChemotherapyActivity;

/**
 * Launcher. It opens registration until the user is registered, and then shows the menu of
 * sections.
 */
public class MainScreen extends CustomActivity {

	/**
	 * The screen each menu button opens; a button's tag is its 1-based position here.
	 */
	private static final Class<?>[] SECTIONS = {LatestUpdateActivity.class, ConferenceUpdatesActivity.class,
			MyRequestActivity.class, ResourcesNewActivity.class, ResourcesActivity.class, VivitraActivity.class,
			ResihanceActivity.class, BryxtaActivity.class, ChemotherapyActivity.class, CalculatorActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getPref(IS_REGISTRATION).equals("true")) {
			startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main_screen);
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void addListener() {

	}

	public void callButClick(View v) {
		int mTag = Integer.valueOf(v.getTag().toString());
		startActivity(new Intent(getApplicationContext(), SECTIONS[mTag - 1]));
	}
}
