/*
 * Shows one request's title, HTML body and link taken from Intent extras, lets the user ask for it
 * by mail, and loops a cross-fade between two images. The mail button opens a dialog whose checked
 * name and email go to callSendMail, which builds a JSON payload with the stored mobile number and
 * the article id, URL-encodes it into a bulk_data query parameter, and hands the URL to callWebApi
 * for a single Volley POST. Both fade animations report to this activity, and onAnimationEnd uses
 * val and mFlag to tell when a cycle has finished and which image to swap in.
 */
package com.app.onconnect;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.onconnect.image.CustomRequest;
import com.common.DBHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRequestDetail extends CustomActivity implements View.OnClickListener,
		Animation.AnimationListener, Constants {

	TextView txtNewsTitle, txtContent, txtLink;
	DBHelper dbHelper;
	Button btSMS, btMail;
	String file;
	String id;
	private Animation animFadeIn, animFadeOut;
	private ImageView imageView, imageView1;
	/**
	 * Adds 1 for each finished fade-out and 2 for each finished fade-in, so it reaches 3 only once
	 * both fades of the current cycle have ended.
	 */
	private int val;
	/**
	 * True while imageView1 is the image fading in and imageView the one fading out; flipped at
	 * the end of each cycle.
	 */
	boolean mFlag = true;
	private String articalId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebook_detail);
		dbHelper = new DBHelper(this);
		initComponents();
		addListener();
		setTitle(R.string.back);

		// getExtras() must be non-null and each value a String or null, or the casts fail; id
		// later goes into the SMS text and my_id is sent as article_id.
		id = (String) getIntent().getExtras().get("id");
		String name = (String) getIntent().getExtras().get("name");
		String value = (String) getIntent().getExtras().get("value");
		String url = (String) getIntent().getExtras().get("url");
		articalId = (String) getIntent().getExtras().get("my_id");
		txtNewsTitle.setText(name + " in Detail");
		// value is parsed as HTML, so its tags become styling rather than visible text.
		txtContent.setText(Html.fromHtml(value));
		txtLink.setText(url);
		// Turns web addresses, emails and phone numbers in the link text into clickable links.
		Linkify.addLinks(txtLink, Linkify.ALL);
	}

	@Override
	public void initComponents() {
		txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtLink = (TextView) findViewById(R.id.txtLink);
		btSMS = (Button) findViewById(R.id.btSms);
		btMail = (Button) findViewById(R.id.btMail);
		// INVISIBLE keeps the button's layout space, unlike GONE.
		btSMS.setVisibility(View.INVISIBLE);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
		// One listener serves both animations, so onAnimationEnd must tell them apart by
		// reference.
		animFadeIn.setAnimationListener(this);
		animFadeOut.setAnimationListener(this);

		// Starts the first cycle with imageView1 fading in and imageView fading out, which matches
		// mFlag's initial true.
		imageView1.setVisibility(View.VISIBLE);
		imageView1.startAnimation(animFadeIn);
		imageView.startAnimation(animFadeOut);

	}

	@Override
	public void addListener() {
		btSMS.setOnClickListener(this);
		btMail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by reference against the buttons found in initComponents.
		if (v == btSMS) {
			sendSMS("5550100123", "Code: " + id);
		} else if (v == btMail) {
			callSendMailWs();
		}

	}

	private void callSendMailWs() {
		openEmailDialog();
	}

	private void openEmailDialog() {
		final Dialog dialog = new Dialog(MyRequestDetail.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_email);
		Button but1 = (Button) dialog.getWindow().findViewById(R.id.but1);
		Button but2 = (Button) dialog.getWindow().findViewById(R.id.but2);
		final EditText editTextName = (EditText) dialog.getWindow()
				.findViewById(R.id.name);
		final EditText editTextEmail = (EditText) dialog.getWindow()
				.findViewById(R.id.username);

		but2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editTextName.getText().toString();
				String email = editTextEmail.getText().toString();
				// Checks run in order and stop at the first failure, so only one toast shows, and
				// the dialog stays open until all of them pass.
				if (name.length() == 0) {
					preToast("Please Enter name");
				} else if (email.length() == 0) {
					preToast("Please Enter email ");
				} else if (!isValidEmail(email)) {
					preToast("Please check your email ");
				} else {
					// The dialog closes first; callSendMail then shows either its own alert or the
					// progress dialog.
					dialog.dismiss();
					callSendMail(name, email);
				}
			}
		});
		dialog.show();
	}

	private void callSendMail(String name, String email) {
		if (!otherUtils.isNetworkAvailable(getApplicationContext())) {
			alertBox("No Internet Connection");
		} else {

			// An absent MOBILE_NO entry is sent as an empty string.
			String mobileNo = preferences.getString(MOBILE_NO, "");
			JSONObject jsonObject = new JSONObject();
			String val = "";
			try {
				jsonObject.put("name", name);
				jsonObject.put("email", email);
				jsonObject.put("mobile_no", mobileNo);
				jsonObject.put("article_id",articalId);
				val = "https://server.example/onconnectapp/ws/request_from_collection.php";

				// Only the JSON is percent-encoded and the square brackets stay literal; for
				// example {"name":"A"} becomes ?bulk_data=[%7B%22name%22%3A%22A%22%7D].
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
		// A new queue is created on every call rather than shared.
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		startDialogBar();
		// Empty map, because the caller already placed all the data in webUrl's query string.
		Map<String, String> params1 = new HashMap<String, String>();

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				webUrl, params1, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						deBug(response.toString());
						closeDialogBar();
						// Any successful response, whatever its content, ends in the success alert
						// from updateData.
						updateData(response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the progress dialog closes and only a log entry is written,
						// so the user sees no message.
						closeDialogBar();
						Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
					}

				});
		int socketTimeout = 60000;// 60 seconds
		// no retries
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// With zero retries, a request that has no answer after 60000 ms goes straight to the
		// error listener.
		jsObjRequest.setRetryPolicy(policy);
		// add the request object to the queue to be executed
		requestQueue.add(jsObjRequest);

	}

	/**
	 * Returns false for null; otherwise the whole string must match Android's
	 * Patterns.EMAIL_ADDRESS, and because the dialog text is not trimmed, a trailing space makes
	 * it fail.
	 */
	public final boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate.
		dbHelper.close();
	}

	private void sendSMS(String phoneNumber, String message) {
		// The empty Intent becomes the sent-status callback, and no delivery-report intent is
		// passed.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, pi, null);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animFadeOut) {
			if (mFlag) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView1.setVisibility(View.GONE);
			}
			val++;
		}
		if (animation == animFadeIn) {
			if (mFlag) {
				imageView1.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			val += 2;
		}

		// both fades finished: swap the images and start again
		if (val >= 3) {
			// Trace from the start with mFlag true: the fade-out ends, imageView goes GONE and val
			// is 1; the fade-in ends, imageView1 is shown and val is 3; here imageView is shown
			// and fades in while imageView1 fades out, mFlag becomes false and val resets to 0.
			if (mFlag) {
				imageView.setVisibility(View.VISIBLE);
				imageView.startAnimation(animFadeIn);
				imageView1.startAnimation(animFadeOut);
				mFlag = false;
			} else {
				imageView1.setVisibility(View.VISIBLE);
				imageView1.startAnimation(animFadeIn);
				imageView.startAnimation(animFadeOut);
				mFlag = true;
			}
			val = 0;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void updateData(String result) {
		// Shown for every successful response; result is only logged.
		alertBox("Mail Sent Successfully");
		deBug(result);
	}

}
