/*
 * Shows conference events for a chosen month and year, or those matching a search, from a local
 * events table that is filled from a server response. On first use, or after a failed parse,
 * onCreate posts one request, and the response is stored in preferences and parsed into the table;
 * otherwise the table is read directly. The month dialog, the year dialog and the search box each
 * rebuild the list by querying the table again. Every list query reads the Year field and refills
 * the same shared list object.
 */
package com.app.onconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.adapter.CalanderAdapter;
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
import com.pojo.Pojo_Calander;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Activity to list the conference calendar events.
public class ConferenceUpdatesActivity extends CustomActivity {

	EditText editSearch;
	ListView listView;
	Spinner spinner;
	/**
	 * Lets the spinner's first selection callback pass without reloading the list; only later
	 * selections reload it.
	 */
	boolean isFirstTime = true;
	Button butCal, butCalYear;
	DBHelper dbHelper;

	/**
	 * Taken once when the activity is created. Month is zero-based, so January is 0; Year is the
	 * calendar year, which callYear later replaces.
	 */
	Calendar calander = Calendar.getInstance();
	int Month = calander.get(Calendar.MONTH);
	int Year = calander.get(Calendar.YEAR);
	/**
	 * Both query helpers clear and refill this one object and return it, so every adapter built
	 * from them holds the same list.
	 */
	ArrayList<Pojo_Calander> list = new ArrayList<Pojo_Calander>();
	List<String> mMonthslist;
	private String mYear;
	/**
	 * These are the indexes of the checked month and year in their dialogs, and -1 opens a dialog
	 * with no item checked. posCal is set to the current month in onCreate; posYear starts at -1.
	 */
	private int posCal, posYear = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calander);
		// Opened before initComponents so it exists for any query; it is closed in onDestroy.
		dbHelper = new DBHelper(this);
		initComponents();
		addListener();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setTitle(R.string.t_Conference_Calendar);

		mMonthslist = Arrays.asList(getResources().getStringArray(R.array.month_array));

		spinner.setSelection(Month);
		posCal = Month;
		// Set only after addListener, which clears both button texts. mMonthslist comes from the
		// same month array as the dialog, so index Month names the current month.
		butCal.setText(mMonthslist.get(posCal));
		butCalYear.setText(Year + "");

		// "1" means the calendar has not been fetched from the server yet.
		if (returnPref(ConstantCodes.CONFERENCE_CALENDAR_SECTION, "1").equals("1")) {

			callWebApi(ConstantCodes.CONFERENCE_CALENDAR);
		} else {
			// Month is zero-based, so it is shifted by one and padded to two digits: Month 2 gives
			// "03", and Month 10 gives "11".
			listView.setAdapter(new CalanderAdapter(this, getCalanderList(1, (Month + 1 < 10 ? "0" + (Month + 1) : (Month + 1)
					+ ""))));
		}

	}

	private void callWebApi(String webUrl) {

		// A new queue is made on each call, and the request carries an empty parameter map.
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

		startDialogBar();
		Map<String, String> params1 = new HashMap<String, String>();

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, webUrl, params1, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				deBug(response.toString());

				closeDialogBar();

				updateData(response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// On failure the list is not built and the section flag stays "1", so the next
				// launch posts the request again.
				closeDialogBar();
				Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");

			}
		});

		int socketTimeout = 60000; // 1 minute

		// Allows one attempt only: zero retries with a 60 second timeout.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

		jsObjRequest.setRetryPolicy(policy);

		requestQueue.add(jsObjRequest);

	}

	/**
	 * The section is marked as fetched and the raw response cached before parsing. A response that
	 * fails to parse marks it unfetched again, so the next launch fetches again; the list is then
	 * built from whatever the events table holds.
	 */
	public void updateData(String result) {

		updatePref(ConstantCodes.CONFERENCE_CALENDAR_SECTION, "0");
		updatePref(ConstantCodes.CONFERENCE_CALENDAR_SECTION + "_data", result);

		manageResponse(result);
	}

	private void manageResponse(String response) {
		// An empty response skips clearing and parsing, and the list is built from the table as it
		// stands.
		if (!response.equals("")) {

			try {

				// Rows are deleted before parsing, so a malformed response leaves the table either
				// empty or holding only the rows inserted before the failing one. For example, if
				// row 2 lacks description, rows 0 and 1 stay.
				dbHelper.deleteAllRecordsOfTable(DBHelper.TblEvents);

				JSONObject object = new JSONObject(response);

				String latest_date = (String) object.get("latest_date");

				// Stored under the section key plus "_date", and also written into every inserted
				// row.
				updatePref(ConstantCodes.CONFERENCE_CALENDAR_SECTION + "_date", latest_date);

				System.out.println("latest_date = " + latest_date);

				JSONArray array = object.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					System.out.println("----------\nRecord No " + i);
					JSONObject row = array.getJSONObject(i);
					System.out.println(row.getString("event_date"));
					System.out.println(row.getString("description"));

					// getString throws JSONException when a key is missing, which ends the loop
					// and reaches the catch.
					dbHelper.InsertIntoEvents(row.getString("event_date"), row.getString("description"), latest_date);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				updatePref(ConstantCodes.CONFERENCE_CALENDAR_SECTION, "1");
			}
		}

		// Runs whether parsing succeeded or not, and queries the current Month and Year.
		listView.setAdapter(new CalanderAdapter(this, getCalanderList(1, (Month + 1 < 10 ? "0" + (Month + 1) : (Month + 1)
				+ ""))));

	}

	@Override
	public void initComponents() {
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setBackgroundResource(R.drawable.animation_con_update);

		// The cast succeeds only if the drawable resource is an animation list.
		AnimationDrawable rocketAnimation = (AnimationDrawable) imageView.getBackground();
		rocketAnimation.start();

		editSearch = (EditText) findViewById(R.id.editSearch);
		listView = (ListView) findViewById(R.id.lstCalander);
		spinner = (Spinner) findViewById(R.id.spinner1);
		// The spinner stays hidden; the month is chosen through the button dialog instead.
		spinner.setVisibility(View.GONE);
		butCal = (Button) findViewById(R.id.butCal);
		butCalYear = (Button) findViewById(R.id.butCalYear);

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Every edit, including clearing the box in code, replaces the list with search
				// results.
				callSearch(s.toString());
			}
		});
	}

	protected void callSearch(String string) {
		// Results are matched on text alone; the chosen month and year do not filter them.
		CalanderAdapter adapter = new CalanderAdapter(this, getCalanderSearch(string));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void addListener() {

		// Built from the same array as mMonthslist, so spinner positions match its indexes.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.month_array, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);

		butCal.setText("");
		butCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callAlertCalender();
			}
		});

		butCalYear.setText("");
		butCalYear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callYear();
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int month, long arg3) {

				if (isFirstTime) {
					isFirstTime = false;
				} else {
					// The position is zero-based: position 8 gives "9", which is padded to "09".
					String selectedMonth = (month + 1) + "";
					if (selectedMonth.length() == 1) {
						selectedMonth = "0" + selectedMonth;
					}

					CalanderAdapter adapter = new CalanderAdapter(ConferenceUpdatesActivity.this, getCalanderList(1,
							selectedMonth));
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	private void callYear() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Year").setSingleChoiceItems(R.array.year_array, posYear, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int item) {

				dialogInterface.dismiss();
				posYear = item;
				String[] strings = getResources().getStringArray(R.array.year_array);
				mYear = strings[item];
				// Integer.valueOf throws NumberFormatException if the chosen entry is not a
				// number.
				Year = Integer.valueOf(mYear);
				butCal.setText("");
				butCalYear.setText(mYear);
				// Clearing the month forces a fresh month choice. The list is not reloaded here;
				// it picks up the new Year when a month is next chosen.
				posCal = -1;
			}
		});

		builder.create().show();

	}

	protected void callAlertCalender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Select Month").setSingleChoiceItems(R.array.month_array, posCal, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int item) {
				// Kept so the dialog reopens with this month checked.
				posCal = item;

				dialogInterface.dismiss();

				butCal.setText(mMonthslist.get(posCal));
				String selectedMonth = (posCal + 1) + "";
				if (selectedMonth.length() == 1) {
					selectedMonth = "0" + selectedMonth;
				}
				// Clearing the search fires afterTextChanged, which sets a search adapter. The
				// month adapter set below must come after it to be the one shown.
				editSearch.setText("");
				CalanderAdapter adapter = new CalanderAdapter(ConferenceUpdatesActivity.this, getCalanderList(1,
						selectedMonth));
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});

		builder.create().show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	// mode 0 lists all events, any other mode lists the events of the given month in the selected year.
	private ArrayList<Pojo_Calander> getCalanderList(int mode, String date) {
		list.clear();

		Cursor cursor;
		if (mode == 0) {
			cursor = dbHelper.getEvents();
		} else {
			// Year is the field, so the selection made in callYear applies.
			cursor = dbHelper.getEventsByDate(date, String.valueOf(Year));
		}

		// The cursor is walked from the last row to the first, so the list is in reverse query
		// order: rows A, B, C become C, B, A. With no rows, the count check skips the loop and the
		// cleared list is returned.
		cursor.moveToLast();
		// The activity takes over the cursor's lifecycle, so the cursor is not closed here.
		startManagingCursor(cursor);

		if (cursor.getCount() > 0) {
			while (!cursor.isBeforeFirst()) {
				Pojo_Calander cal = new Pojo_Calander();
				// Columns are read by position: 0 is time, 1 is title and 2 is description.
				cal.setTime(cursor.getString(0));
				cal.setTitle(cursor.getString(1));
				cal.setDescription(cursor.getString(2));
				list.add(cal);
				cursor.moveToPrevious();
			}
		}
		return list;

	}

	private ArrayList<Pojo_Calander> getCalanderSearch(String mText) {
		list.clear();

		Cursor cursor = dbHelper.getSearchdata(mText);
		// Uses the same reverse walk and column layout as getCalanderList.
		cursor.moveToLast();
		startManagingCursor(cursor);

		if (cursor.getCount() > 0) {
			while (!cursor.isBeforeFirst()) {
				Pojo_Calander cal = new Pojo_Calander();
				cal.setTime(cursor.getString(0));
				cal.setTitle(cursor.getString(1));
				cal.setDescription(cursor.getString(2));
				list.add(cal);
				cursor.moveToPrevious();
			}
		}
		return list;

	}

}
