/*
 * Reports whether the device has an active network that is connected. No active network counts as
 * offline.
 */
package com.app.onconnect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helper shared by the screens.
 */
public class OtherUtils {

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
