/*
 * Stand-in for Google Play services, which no registry here serves: only what the app calls.
 * Not the real library.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
