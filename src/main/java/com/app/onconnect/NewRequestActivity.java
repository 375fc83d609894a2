/*
 * Collects a new article request from a form, checks it, and sends it as one JSON object in the
 * query string of a single Volley POST. callSubmit reads and trims every field and stops at the
 * first required one that is empty; makeConnection then checks connectivity and builds the payload
 * and URL, and callWebApi queues the request with a 60-second timeout and no retries. Success and
 * failure both close the progress dialog, but only success reaches updateData, which shows a
 * confirmation alert.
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

public class NewRequestActivity extends CustomActivity {

	private EditText edittextName, edittextEmail, edittextTypeArticle,
			edittextJournalName, edittextAuthorName, edittextPublish,
			edittextHospital, edittextCity, edittextState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_request);
		setTitle(R.string.new_article_nrequest);
		initComponents();
	}

	@Override
	public void initComponents() {
		edittextName = (EditText) findViewById(R.id.edittextName);
		edittextEmail = (EditText) findViewById(R.id.edittextEmail);
		edittextTypeArticle = (EditText) findViewById(R.id.edittextTypeArticle);
		edittextJournalName = (EditText) findViewById(R.id.edittextJournalName);
		edittextAuthorName = (EditText) findViewById(R.id.edittextAuthorName);
		edittextPublish = (EditText) findViewById(R.id.edittextPublish);
		edittextHospital = (EditText) findViewById(R.id.edittextHospital);
		edittextState = (EditText) findViewById(R.id.edittextState);
		edittextCity = (EditText) findViewById(R.id.edittextCity);
	}

	/**
	 * Takes a View, the signature a layout onClick attribute needs; fields are trimmed, so one
	 * holding only spaces counts as empty.
	 */
	public void callSubmit(View v) {
		String name = edittextName.getText().toString().trim();
		String email = edittextEmail.getText().toString().trim();
		String typeArticle = edittextTypeArticle.getText().toString().trim();
		String journal = edittextJournalName.getText().toString().trim();
		String author = edittextAuthorName.getText().toString().trim();
		String publish = edittextPublish.getText().toString().trim();
		String hospital = edittextHospital.getText().toString().trim();
		String city = edittextCity.getText().toString().trim();
		String state = edittextState.getText().toString().trim();

		// Required fields are checked in this order and only the first empty one is reported;
		// author and publish year may be empty and are then sent as empty strings.
		if (name.length() == 0) {
			preToast("Please enter name");
		} else if (email.length() == 0) {
			preToast("Please enter emial");
		} else if (typeArticle.length() == 0) {
			preToast("Please enter article title");
		} else if (journal.length() == 0) {
			preToast("Please enter journal");
		} else if (hospital.length() == 0) {
			preToast("Please enter hospital");
		} else if (city.length() == 0) {
			preToast("Please enter city");
		} else if (state.length() == 0) {
			preToast("Please enter state");
		} else {
			// Arguments follow makeConnection's parameter order, which puts state before city.
			makeConnection(name, email, typeArticle, journal, author, publish,
					hospital, state, city);
		}

	}

	public void makeConnection(String name, String email_id,
			String article_title, String journal_name, String author_name,
			String publish_year, String hos, String state, String city) {

		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox("No Internet Connection");
		} else {
			JSONObject jsonObject = new JSONObject();
			String val = "";
			try {
				jsonObject.put("name", name);
				jsonObject.put("email_id", email_id);
				jsonObject.put("article_title", article_title);
				jsonObject.put("journal_name", journal_name);
				jsonObject.put("author_name", author_name);
				jsonObject.put("publish_year", publish_year);
				jsonObject.put("hospital", hos);
				jsonObject.put("city", city);
				jsonObject.put("state", state);
				val = "https://server.example/onconnectapp/ws/new_article_request.php";

				// URLEncoder uses form encoding, so a city of "New York" travels as New+York
				// inside the encoded JSON, while the surrounding brackets stay literal.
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
		// Empty map, because all the data already travels in webUrl's query string.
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
						// user gets no message.
						closeDialogBar();
						Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
					}

				});
		int socketTimeout = 60000;// 60 seconds
		// no retries
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// Zero retries mean one attempt, which fails after 60000 ms without an answer.
		jsObjRequest.setRetryPolicy(policy);
		// add the request object to the queue to be executed
		requestQueue.add(jsObjRequest);

	}

	/**
	 * Called only from the success listener, so every response body, whatever it says, produces
	 * the same confirmation.
	 */
	public void updateData(String result) {
		closeDialogBar();
		deBug(result);
		alertBox("New Article Request sent");
	}

	@Override
	public void addListener() {
	}
}
