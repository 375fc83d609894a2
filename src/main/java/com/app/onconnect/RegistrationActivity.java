/*
 * Registers this device for the app. onCreate checks for Google Play Services and reuses a GCM
 * registration id cached for the current versionCode, or requests a new one on a background
 * thread. callRegistation posts the 10-digit number and ANDROID_ID as URL-encoded JSON, and
 * startActivityUser branches on the returned status. Status 1 stores the activation code and
 * switches the screen to verify mode. Status 2 asks whether the device changed and posts an
 * update. callVerify checks the typed code against the stored one, then startHomescreen sends the
 * static regid and updateData opens MainScreen.
 */
package com.app.onconnect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.onconnect.image.CustomRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity 
{
	/**
	 * Sender id handed to GoogleCloudMessaging.register when no usable cached registration id
	 * exists.
	 */
	protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Both preference keys live in the private preferences file named after this class; a stored
	 * id counts only while the stored appVersion equals the current versionCode.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "LaunchActivity";

	/**
	 * Static, so every instance shares it; it is written from the AsyncTask thread in
	 * registerInBackground and read when building requests. While it is still null, JSONObject.put
	 * drops the registration_id key from the request JSON.
	 */
	private static String regid = null;
	private GoogleCloudMessaging gcm = null;
	private Context context = null;
	private ConnectionDetector cd;
	
	EditText editTextNumber,editTextPassword;
	Button buttonReg,buttonVerify;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);
		initControl();
		setTitle(R.string.registration);
		
		// Check device for Play Services APK.
		if (checkPlayServices()) 
		{
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			// Empty means either no stored id or a versionCode mismatch, and in both cases a fresh
			// registration is started off the UI thread.
			if (regid.isEmpty()) 
			{
				registerInBackground();
			}
			else 
			{
				Log.d(TAG, "No valid Google Play Services APK found.");
			}
		} 
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() 
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.d(TAG,"This device is not supported - Google Play Services.");
				finish();
			}
			// Both failure branches return false, so onCreate skips GCM setup even when the user
			// can fix the problem from the dialog.
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the current registration ID for application on GCM service.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) 
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) 
		{
			Log.d(TAG, "Registration ID not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// registeredVersion defaults to Integer.MIN_VALUE when no version was stored, so a missing
		// version is treated as a changed one.
		if (registeredVersion != currentVersion) 
		{
			Log.d(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) 
	{
		// The file always comes from the activity itself, named after this class's simple name,
		// whatever context is passed.
		return getSharedPreferences(RegistrationActivity.class.getSimpleName(),Context.MODE_PRIVATE);
	}
	
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) 
	{
		try 
		{
			// Flags 0 are enough because only versionCode is read.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 */
	private void registerInBackground() 
	{
	    // gcm.register does a blocking network call, so it runs in doInBackground. On IOException
	    // regid keeps its previous value, and nothing is reported to the UI.
	    new AsyncTask<Void, Void, Void>() 
	    {
	        @Override
	        protected Void doInBackground(Void... params) 
	        {
	            String msg = "";
	            try 
	            {
	                if (gcm == null) 
	                {
	                    gcm = GoogleCloudMessaging.getInstance(context);
	                }
	                regid = gcm.register(SENDER_ID);
	                Log.d(TAG, "########################################");
	                Log.d(TAG, "Current Device's Registration ID obtained.");
	            } 
	            catch (IOException ex) 
	            {
	                msg = "Error :" + ex.getMessage();
	            }
	            return null;
	        }
	    }.execute();
	}
	
	/**
	 * The screen starts in register mode: the register button is shown and the verify button is
	 * hidden until a status-1 response swaps them.
	 */
	private void initControl() 
	{
		editTextNumber = (EditText) findViewById(R.id.editTextNumber);
		editTextPassword = (EditText) findViewById(R.id.editTextEmp);
		buttonReg = (Button) findViewById(R.id.butReg);
		buttonVerify = (Button) findViewById(R.id.butVerify);
		buttonReg.setVisibility(View.VISIBLE);
		buttonVerify.setVisibility(View.GONE);
	}
	
	/**
	 * Takes a View so it can serve as a click handler. ANDROID_ID is stored under REG_ID before
	 * validation, so makeConnection and callVerifyNumber read it back as device_id. Only the
	 * length is checked: "98765" shows the toast, while "9876543210" goes on to the request.
	 */
	public void callRegistation(View view)
	{
		String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 

		updatePref(REG_ID, androidId);
		deBug(androidId);
		// Upper-casing with Locale.US keeps the result independent of the device language.
		String numberVal = editTextNumber.getText().toString(),numberPwd =	editTextPassword.getText().toString().toUpperCase(Locale.US);
		if(numberVal.length() != 10)
		{
			preToast(getString(R.string.please_enter_10_digit_mobile_number));
		}
		else
		{
			makeConnection(numberVal,numberPwd);
		}
		
	}
	
	/**
	 * The typed code is compared exactly and case-sensitively with the PWD value saved from the
	 * server response.
	 */
	public void callVerify(View v)
	{
		String string = editTextPassword.getText().toString();
		if(string.equals(preferences.getString(PWD, "")))
		{
			startHomescreen();
		}
		else
		{
			alertBox(getString(R.string.invalid_code_please_try_again));
		}
	}

	/**
	 * Sends the stored mobile number and the GCM regid with device_type "android" as a POST with
	 * an empty body map. A successful response goes to updateData, which decides whether to open
	 * the main screen.
	 */
	protected void startHomescreen()  
	{
		String params = "https://www.server.example/onconnectapp/ws/update_device.php?bulk_data=[";
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("mobile", preferences.getString(MOBILE_NO, ""));
			jsonObject.put("device_type", "android");
			jsonObject.put("registration_id", regid);
			String jsonString = jsonObject.toString();
			// Only the JSON object is URL-encoded, and the brackets stay raw. For example, {"a":1}
			// becomes bulk_data=[%7B%22a%22%3A1%7D].
			params += URLEncoder.encode(jsonString, "UTF-8");
			params += "]";
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext()); 
		startDialogBar();
		Map<String, String> params1 = new HashMap<String, String>();

		CustomRequest jsObjRequest = new CustomRequest(Method.POST,params, params1,new Response.Listener<JSONObject>() 
		{
			@Override
			public void onResponse(JSONObject response) 
			{
				deBug(response.toString());
				closeDialogBar();
				updateData(response.toString());
			}
		}, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				closeDialogBar();
				Log.e("TAG","" + "ERROR in ADD MEMBERRESPONSE LISTENER");
			}
		});

		int socketTimeout = 60000;
		// A 60000 ms timeout with 0 retries means a slow POST is never resent; the backoff
		// multiplier has no effect without retries.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsObjRequest.setRetryPolicy(policy);
		requestQueue.add(jsObjRequest);
	}
	
	/**
	 * Does nothing but alert when there is no network. Otherwise it opens the dialog bar, which
	 * both listeners close, and posts the number with the stored REG_ID as device_id. The reply is
	 * passed to startActivityUser.
	 */
	public void makeConnection(String numberVal,String numberPwd) 
	{
		if(!otherUtils.isNetworkAvailable(getApplicationContext()))
		{
			alertBox(getString(R.string.no_internet_connection));
		}
		else
		{
			
			ArrayList<String> arralyList = new ArrayList<String>();
			arralyList.add("https://www.server.example/onconnectapp/ws/set_password.php?bulk_data=[");
			arralyList.add("1");
			arralyList.add(preferences.getString(REG_ID, ""));
			arralyList.add(numberVal);
			arralyList.add(numberPwd);
			startDialogBar();
			RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext()); 
			
			final String url = fetchJsonData(numberVal,preferences.getString(REG_ID, ""));
			Map<String, String> params = new HashMap<String, String>();

			CustomRequest jsObjRequest = new CustomRequest(Method.POST,url, params,
					new Response.Listener<JSONObject>() 
					{
						@Override
						public void onResponse(JSONObject response) 
						{
							deBug(response.toString());
							closeDialogBar();
							startActivityUser(response.toString());
						}
					}, new Response.ErrorListener() 
					{
						@Override
						public void onErrorResponse(VolleyError error) 
						{
							closeDialogBar();
							Log.e("TAG","" + "ERROR in ADD MEMBERRESPONSE LISTENER");
						}
					});

			int socketTimeout = 60000;
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			jsObjRequest.setRetryPolicy(policy);
			requestQueue.add(jsObjRequest);
		}
	}
	
	/**
	 * Returns the endpoint URL carrying {"mobile_no":…,"device_id":…} URL-encoded inside brackets.
	 * UTF-8 must be supported on every Java platform, so the empty-string fallback is not reached
	 * in practice.
	 */
	@Override
	public String fetchJsonData(String mNumber,String mDevice) 
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("mobile_no", mNumber);
			jsonObject.put("device_id", mDevice);
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		String params = "";
		try 
		{
			params = "https://www.server.example/onconnectapp/ws/set_password.php?bulk_data=[";
			params += URLEncoder.encode(jsonObject.toString(), "UTF-8");
			params += "]";
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			params = "";
		}
		return params;
	}
	
	/**
	 * Expects {"data":{"status":…}}. Status "1" needs a "pwd" field and enters verify mode with
	 * the number field locked, "0" shows a toast, and "2" opens the device-change dialog. Any
	 * other status, or a response that fails to parse, leaves the screen unchanged.
	 */
	public void startActivityUser(String result)
	{
		try 
		{
			JSONObject object = new JSONObject(result);
			JSONObject objectData = object.getJSONObject("data");
			String statusVal = objectData.getString("status");
			if(statusVal.equals("1"))
			{
				alertBox(getString(R.string.send_you_activation_code_in_given_number_please_verify_this));
				String pwdVal = objectData.getString("pwd");
				updatePref(PWD, pwdVal);
				updatePref(STATUS, statusVal);
				updatePref(MOBILE_NO, editTextNumber.getText().toString());
				
				buttonReg.setVisibility(View.GONE);
				buttonVerify.setVisibility(View.VISIBLE);
				editTextPassword.setVisibility(View.VISIBLE);
				editTextNumber.setEnabled(false);
			}
			else if(statusVal.equals("0"))
			{
				preToast(getString(R.string.opppsssss_number_is_not_registerd));
			}
			else if(statusVal.equals("2"))
			{
				callChangeNumber();
			}
		} 
		catch (JSONException e) 
		{
		}
		
		
	}
	/**
	 * Yes leads to callVerifyNumber, and No only dismisses the dialog, leaving the screen in
	 * register mode.
	 */
	private void callChangeNumber() 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.number_confirmation);
        // Setting Dialog Message
        alertDialog.setMessage(R.string.have_you_changed_your_phone_device_);

        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	callVerifyNumber();
            	
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
		
	}

	/**
	 * Sends the number from the field, ANDROID_ID from REG_ID and the current regid to the
	 * device-update endpoint. The reply goes through callWebApi to updateResult.
	 */
	protected void callVerifyNumber() 
	{
		if(!otherUtils.isNetworkAvailable(getApplicationContext()))
		{
			alertBox(getString(R.string.no_internet_connection));
		}
		else
		{
			String deviceID = preferences.getString(REG_ID, "");
			String params = "https://www.server.example/onconnectapp/ws/update_device_id_for_reg_user.php?bulk_data=[";
			JSONObject jsonObject = new JSONObject();
			try 
			{
				jsonObject.put("mobile", editTextNumber.getText().toString());
				jsonObject.put("device_type", "android");
				jsonObject.put("device_id", deviceID);
				jsonObject.put("registration_id", regid);
				String jsonString = jsonObject.toString();
				params += URLEncoder.encode(jsonString, "UTF-8");
				params += "]";
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			callWebApi(params);
		}
	}
	
	/**
	 * Uses the same request settings as makeConnection (no retries, 60 s timeout), but routes the
	 * reply to updateResult.
	 */
	private void callWebApi(String webUrl)  
	{
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext()); 
		startDialogBar();
		Map<String, String> params1 = new HashMap<String, String>();

		CustomRequest jsObjRequest = new CustomRequest(Method.POST,webUrl, params1,new Response.Listener<JSONObject>() 
		{
			@Override
			public void onResponse(JSONObject response) 
			{
				deBug(response.toString());
				closeDialogBar();
				updateResult(response.toString());
			}
		}, new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				closeDialogBar();
				Log.e("TAG","" + "ERROR in ADD MEMBERRESPONSE LISTENER");
			}
		});

		int socketTimeout = 60000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsObjRequest.setRetryPolicy(policy);
		requestQueue.add(jsObjRequest);
	}
	
	private String resultString;
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}

	/**
	 * Status "0" keeps the user here with a toast. Any other status, and also a response that
	 * fails to parse, sets IS_REGISTRATION to "true" and opens MainScreen. finish() removes this
	 * screen from the back stack.
	 */
	public void updateData(String result) 
	{
		closeDialogBar();
		try 
		{
			if(new JSONObject(result).getJSONObject("data").getString("status").equals("0"))
			{
				preToast(getString(R.string.opppsssss_number_is_not_registerd));
				return;
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		updatePref(IS_REGISTRATION, "true");
		startActivity(new Intent(getApplicationContext(),MainScreen.class));
		finish();
	}
	/**
	 * Mirrors the status-1 branch of startActivityUser but does not store STATUS. Every status
	 * other than "1" shows the not-registered toast.
	 */
	public void updateResult(String result)
	{
		try 
		{
			JSONObject object = new JSONObject(result);
			JSONObject objectData = object.getJSONObject("data");
			String statusVal = objectData.getString("status");
			if(statusVal.equals("1"))
			{
				String pwdVal = objectData.getString("pwd");
				updatePref(PWD, pwdVal);
			
				alertBox(getString(R.string.send_you_activation_code_in_given_number_please_verify_this));
				updatePref(MOBILE_NO, editTextNumber.getText().toString());
				
				buttonReg.setVisibility(View.GONE);
				buttonVerify.setVisibility(View.VISIBLE);
				editTextPassword.setVisibility(View.VISIBLE);
				editTextNumber.setEnabled(false);
			}
			else
			{
				preToast(getString(R.string.opppsssss_number_is_not_registerd));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
