/*
 * Collects a presentation request from a form and posts it as one JSON object inside a URL query
 * string through Volley. callSubmit trims and checks the six fields, makeConnection checks
 * connectivity and builds the bulk_data URL, and callWebApi queues a single POST with a 60-second
 * timeout and no retries, showing a progress dialog until the response or error arrives. A
 * successful response of any content ends in updateData's confirmation alert.
 */
package com.app.onconnect;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.onconnect.image.CustomRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPTRequestActivity extends CustomActivity {

	EditText edittextName, edittextEmail, edittextPresentation,
			edittextInstitute, edittextTarget_Audience, edittextTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppt_request);
		initComponents();
		addListener();
		setTitle("PPT Request");
	}

	@Override
	public void initComponents() {
		edittextName = (EditText) findViewById(R.id.edittextName);
		edittextEmail = (EditText) findViewById(R.id.edittextEmail);
		edittextPresentation = (EditText) findViewById(R.id.edittextPresentation);
		edittextInstitute = (EditText) findViewById(R.id.edittextInstitute);
		edittextTarget_Audience = (EditText) findViewById(R.id.edittextTarget_Audience);
		edittextTime = (EditText) findViewById(R.id.edittextTime);
	}

	/**
	 * Takes a View, the signature a layout onClick attribute needs; trimming makes a field holding
	 * only spaces count as empty.
	 */
	public void callSubmit(View v) {
		String name = edittextName.getText().toString().trim();
		String email = edittextEmail.getText().toString().trim();
		String typePresentation = edittextPresentation.getText().toString()
				.trim();
		String institute = edittextInstitute.getText().toString().trim();
		String audience = edittextTarget_Audience.getText().toString().trim();
		String time = edittextTime.getText().toString().trim();

		// Every field is required and only the first empty one produces a toast; audience is
		// checked before institute, although the fields are read in the other order.
		if (name.length() == 0) {
			preToast("Please enter name");
		} else if (email.length() == 0) {
			preToast("Please enter emial");
		} else if (typePresentation.length() == 0) {
			preToast("Please enter Presentation title");
		} else if (audience.length() == 0) {
			preToast("Please enter mAudience");
		} else if (institute.length() == 0) {
			preToast("Please enter journal");
		} else if (time.length() == 0) {
			preToast("Please enter Time");
		} else {
			makeConnection(name, email, typePresentation, institute, audience,
					time);
		}
	}

	public void makeConnection(String name, String email_id,
			String presentation_title, String institute, String target_audience,
			String time_limit) {

		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox("No Internet Connection");
		} else {
			JSONObject jsonObject = new JSONObject();
			String val = "";
			try {
				// The name goes under dr_name, while the email uses the email_id key.
				jsonObject.put("dr_name", name);
				jsonObject.put("email_id", email_id);
				jsonObject.put("presentation_title", presentation_title);
				jsonObject.put("institute", institute);
				jsonObject.put("target_audience", target_audience);
				jsonObject.put("time_limit", time_limit);
				val = "https://server.example/onconnectapp/ws/new_article_request.php";

				// Encoding keeps values from breaking the query, so a title such as "C&D" becomes
				// C%26D instead of starting a new parameter.
				val += "?bulk_data=["
						+ URLEncoder.encode(jsonObject.toString(), "UTF-8")
						+ "]";

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If either exception was thrown, val holds only what was built before it, and that
			// value is still sent.
			callWebApi(val);
		}

	}

	private void callWebApi(String webUrl) {
		// A new queue is created on every submit rather than shared.
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		startDialogBar();
		// Empty map, because the payload is already in webUrl's query string.
		Map<String, String> params1 = new HashMap<String, String>();

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				webUrl, params1, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						deBug(response.toString());
						closeDialogBar();
						updateData(response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog is closed and a log entry written, so the
						// user sees nothing.
						closeDialogBar();
						Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
					}

				});
		int socketTimeout = 60000;// 60 seconds
		// no retries
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// Zero retries mean one attempt, which is abandoned after 60000 ms without an answer.
		jsObjRequest.setRetryPolicy(policy);
		// add the request object to the queue to be executed
		requestQueue.add(jsObjRequest);

	}

	/**
	 * Reached only from the success listener, so any response body leads to the same confirmation.
	 */
	public void updateData(String result) {
		closeDialogBar();
		deBug(result);
		alertBox("PPT Request sent");
	}

	@Override
	public void addListener() {
	}
}
