/*
 * Shows a list of article records kept in a local ebook table, loading them from a web endpoint
 * the first time the screen opens and from the table after that. onCreate switches straight from
 * the placeholder layout to the list, then either posts a Volley request or reads the table. A
 * response passes through updateData into manageResponse, which rewrites the table and rebuilds
 * the adapter from getEBookList. getEBookList fills parallel string lists from a cursor, and the
 * item click handler reads them by position to start MyRequestDetail.
 */
package com.app.onconnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.NewsAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.onconnect.image.CustomRequest;
import com.common.ConstantCodes;
import com.common.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends CustomActivity {

	/**
	 * Parallel lists filled by getEBookList from cursor columns 0, 1, 2, 3, 4 and 6 of each row;
	 * the click handler reads them at the tapped position.
	 */
	ArrayList<String> ebookId = new ArrayList<String>();
	ArrayList<String> ebookTitle = new ArrayList<String>();
	ArrayList<String> ebookDescription = new ArrayList<String>();
	ArrayList<String> ebookURL = new ArrayList<String>();
	ArrayList<String> ebookFile = new ArrayList<String>();
	ArrayList<String> ebookIdVal = new ArrayList<String>();

	ListView listView;
	LinearLayout layoutMail, layoutList;

	boolean isClick = false;

	DBHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_request);

		// Created before any fetch or list read, since manageResponse and getEBookList both use
		// it; closed in onDestroy.
		dbHelper = new DBHelper(this);

		// initComponents starts with the placeholder layout visible and the list hidden; the
		// visibility calls below swap them, so the list shows as soon as the screen opens.
		initComponents();
		addListener();
		
		isClick = false;
		setTitle(R.string.article_coll);
		layoutMail.setVisibility(View.GONE);
		layoutList.setVisibility(View.VISIBLE);
		isClick = true;
		
		// An unset flag reads as "1" and triggers a fetch. A parsed response stores "0", so later
		// opens read the table. A failed request or parse leaves the flag at "1", so the next open
		// fetches again.
		if (returnPref(ConstantCodes.ARTICLE_REQUEST_SECTION, "1").equals("1")) {
			callWebApi(ConstantCodes.ARTICLE_REQUEST);
		} else {
			listView.setAdapter(new NewsAdapter(MyCollectionActivity.this, getEBookList()));
		}
	}

	private void callWebApi(String webUrl) {

		// Creating request queue
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

		// The progress bar opened here is closed by both the success and the error listener.
		startDialogBar();

		// Creating volley request obj
		Map<String, String> params1 = new HashMap<String, String>();
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, webUrl, params1,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						deBug(response.toString());
						closeDialogBar();
						updateData(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// No adapter is set on this path, so the list stays empty until the screen
						// is opened again.
						closeDialogBar();
						// error in getting json
						Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
					}
				});

		// Timeout of 60000 ms with zero retries: the request gets one attempt, and a server slower
		// than 60 s ends in the error listener.
		int socketTimeout = 60000;// 60 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

		jsObjRequest.setRetryPolicy(policy);
		requestQueue.add(jsObjRequest);
	}

	/**
	 * The flag and the raw body are stored before parsing; a parse failure sets the flag back to
	 * "1", so the next open fetches again.
	 */
	public void updateData(String result) {
		updatePref(ConstantCodes.ARTICLE_REQUEST_SECTION, "0");
		updatePref(ConstantCodes.ARTICLE_REQUEST_SECTION + "_data", result);
		manageResponse(result);
	}

	/**
	 * An empty response leaves the table untouched and shows the existing rows. Otherwise the
	 * table is emptied first, so a parse error leaves it empty, or holding only the rows inserted
	 * before the bad one, until the next open fetches again.
	 */
	private void manageResponse(String response) {
		if (!response.equals("")) {
			try {
				// The text column id is requested before rows are written, since each insert
				// passes an id value as its last argument.
				dbHelper.AddColumn(DBHelper.TblEbook, "id", "text");
				dbHelper.deleteAllRecordsOfTable(DBHelper.TblEbook);

				JSONObject object = new JSONObject(response);
				// latest_date is saved under the section key plus _date and copied into every
				// inserted row.
				String latest_date = (String) object.get("latest_date");
				updatePref(ConstantCodes.ARTICLE_REQUEST_SECTION + "_date",
						latest_date);
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject row = array.getJSONObject(i);
					// code, title, description and url use getString, so a row missing one throws
					// and stops the loop; date and id use optString and become empty strings when
					// absent.
					dbHelper.InsertIntoEbook(row.getString("code"),
							row.getString("title"),
							row.getString("description"),
							row.getString("url"), latest_date,
							row.optString("date"),row.optString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				updatePref(ConstantCodes.ARTICLE_REQUEST_SECTION, "1");
			}
		}
		// Runs after both success and a caught JSONException, so the list shows whatever the table
		// holds at that point.
		listView.setAdapter(new NewsAdapter(MyCollectionActivity.this, getEBookList()));
	}

	/**
	 * Does nothing in this screen; the list is opened from onCreate instead.
	 */
	public void callButClick(View v) {
	}

	@Override
	public void initComponents() {

		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setBackgroundResource(R.drawable.animation_my_req);

		AnimationDrawable rocketAnimation = (AnimationDrawable) imageView
				.getBackground();
		rocketAnimation.start();

		listView = (ListView) findViewById(R.id.lstNews);
		layoutMail = (LinearLayout) findViewById(R.id.layoutMail);
		layoutList = (LinearLayout) findViewById(R.id.layoutList);
		layoutMail.setVisibility(View.VISIBLE);
		layoutList.setVisibility(View.GONE);
	}

	@Override
	public void addListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				System.out.println("Title => "
						+ ebookTitle.get(position).toString());

				// Extras come from the parallel lists at the tapped position; url is passed as an
				// empty string.
				Intent intent = new Intent(MyCollectionActivity.this,
						MyRequestDetail.class);
				intent.putExtra("id", ebookId.get(position).toString());
				intent.putExtra("name", ebookTitle.get(position).toString());
				intent.putExtra("my_id", ebookIdVal.get(position).toString());
				intent.putExtra("value",
						ebookDescription.get(position).toString());
				intent.putExtra("url", "");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	private ArrayList<String> getEBookList() {

		Cursor cursor = dbHelper.getEbook();
		// Starting at the last row and stepping back reverses the order: rows A, B, C in cursor
		// order come out as C, B, A.
		cursor.moveToLast();
		// Hands the cursor to the activity, which manages it along with its own lifecycle.
		startManagingCursor(cursor);

		ebookTitle.clear();
		// Read the rows from last to first
		if (cursor.getCount() > 0) {
			// isBeforeFirst turns true once moveToPrevious leaves row 0, which ends the loop; the
			// count check keeps an empty cursor out of it.
			while (!cursor.isBeforeFirst()) {
				ebookId.add(cursor.getString(0));
				ebookTitle.add(cursor.getString(1));
				ebookDescription.add(cursor.getString(2));
				ebookURL.add(cursor.getString(3));
				ebookFile.add(cursor.getString(4));
				// Column 5 is not read; column 6 holds the value passed on as my_id.
				ebookIdVal.add(cursor.getString(6));
				cursor.moveToPrevious();
			}
		}
		System.out.println("Total Records = " + ebookTitle.size());

		return ebookTitle;
	}

	/**
	 * Builds a yes/no prompt: YES reloads the table in the background through GetEBooks, NO shows
	 * the rows already stored.
	 */
	private void showDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyCollectionActivity.this);

		// Setting Dialog Title
		alertDialog.setTitle("Confirm Save...");

		// Setting Dialog Message
		alertDialog.setMessage("New data available. Want to save?");

		// On pressing YES button
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new GetEBooks().execute();
			}
		});

		// On pressing NO button
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				listView.setAdapter(new NewsAdapter(MyCollectionActivity.this, getEBookList()));
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * onPreExecute opens a progress dialog on the UI thread, doInBackground rewrites the tables
	 * off it, and onPostExecute rebuilds the list and closes the dialog back on the UI thread.
	 */
	private class GetEBooks extends AsyncTask<Void, Void, Void> {

		/**
		 * Text parsed by doInBackground; the table is emptied before parsing, so a JSONException
		 * leaves it empty or holding only the rows inserted before the bad one.
		 */
		String response = "";
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MyCollectionActivity.this, "Loading data...",
					"Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			dbHelper.AddColumn(DBHelper.TblEbook, "id", "text");
			dbHelper.deleteAllRecordsOfTable(DBHelper.TblEbook);
			try {
				JSONObject object = new JSONObject(response);
				String latest_date = (String) object.get("latest_date");
				updatePref(ConstantCodes.ARTICLE_REQUEST_SECTION + "_date",
						latest_date);
				JSONArray array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject row = array.getJSONObject(i);
					dbHelper.InsertIntoEbook(
							row.getString("code"),
							row.getString("title"),
							row.getString("description"),
							row.getString("url"), latest_date,
							row.optString("date"),row.optString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The SMS table is emptied whether or not there is data; a row is inserted only for a
			// non-empty response2, taking smsno from the first element of data.
			String response2 = "";
			dbHelper.deleteAllRecordsOfTable(DBHelper.TblSMS);
			System.out.println("sms response = " + response2);
			if (!response2.equals("")) {
				try {
					JSONObject object = new JSONObject(response2);
					JSONArray subObject = object.getJSONArray("data");
					dbHelper.InsertIntoSMS(
							subObject.getJSONObject(0).getString(
									"smsno"), object
									.getString("latest_date"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// getEBookList reads the rows just written, and the dialog is dismissed only after the
			// adapter is set.
			listView.setAdapter(new NewsAdapter(MyCollectionActivity.this, getEBookList()));
			mProgressDialog.dismiss();
		}
	}

}
