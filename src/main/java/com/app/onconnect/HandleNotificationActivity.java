/*
 * Trampoline screen opened from a push notification with "type" and "id" extras. It fetches that
 * notification's payload from a web service and forwards to the matching screen. onCreate reads
 * both extras into fields and then starts WebServiceCall. onPreExecute shows the progress dialog,
 * doInBackground calls getUrl and fetchJsonData off the UI thread, and onPostExecute closes the
 * dialog and hands the body to manageResponse. That method builds the target intent, starts it and
 * finishes this activity. type and id must be set before execute, because the background fetch
 * reads them.
 */
package com.app.onconnect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.app.onconnect.chemotherapy.ChemotherapySub1Activity;
import com.app.onconnect.model.ChemotherapyModelMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleNotificationActivity extends CustomActivity{
	/**
	 * Stays null when type matches none of the known codes, and then no screen is launched.
	 */
	private Intent notificationIntent;
	String type;
    String id;
    
    @Override
    public void initComponents() {
    	
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Bundle extras = getIntent().getExtras();
    	setContentView(R.layout.activity_notification);
        // Extras must be present. Both values are read as strings, so the server codes are
        // compared as text, such as "1".
        type = extras.getString("type");
        id = extras.getString("id");
        
        
        WebServiceCall storeTask = new WebServiceCall();
		// An empty list only satisfies the AsyncTask parameter type; doInBackground never reads
		// it.
		ArrayList<String> chartList = new ArrayList<String>();
		storeTask.execute(chartList);
    }
    public class WebServiceCall extends
			AsyncTask<ArrayList<String>, String, String> implements Constants {

		String currentVal = "";

		public WebServiceCall() {

			super();
		}

		@SuppressWarnings("unchecked")
		protected String doInBackground(ArrayList<String>... arrayLists) {

			// Runs on a worker thread, so the blocking HTTP read in fetchJsonData happens off the
			// UI thread.
			return getUrl();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeDialogBar();
        // Runs on the UI thread, which the JSON handling and startActivity calls in manageResponse
        // need.
        manageResponse(result);
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// creating the progress bar
			startDialogBar();
		}
	}

	public String getUrl() {
		return fetchJsonData();
	}
    
    @Override
    public void addListener() {
    	
    }

    
    public void manageResponse(String response) {

		try {
			// The body must be an object with a "data" object inside. A body that is not JSON,
			// including the empty string from a failed fetch, throws here and jumps to the catch,
			// which finishes without launching anything.
			JSONObject jsonObject = new JSONObject(response);
			JSONObject jsonObject2=jsonObject.getJSONObject("data");
			
			// Type codes map to screens: "1" news detail, "2" conference updates with no extras,
			// "3" request detail, "4" chemotherapy sub-screen, "5" resource details. A getString
			// on a missing key throws and finishes.
			if(type.equals("1")){
				notificationIntent = new Intent(getApplicationContext(), NewsDetail.class);
				notificationIntent.putExtra("name", jsonObject2.getString("title"));
				notificationIntent.putExtra("value", jsonObject2.getString("description"));
			}
			else if(type.equals("2")){
				notificationIntent = new Intent(getApplicationContext(), ConferenceUpdatesActivity.class);
			}
			else if(type.equals("3")){
				notificationIntent = new Intent(getApplicationContext(), MyRequestDetail.class);
				notificationIntent.putExtra("id", jsonObject2.getString("id"));
				notificationIntent.putExtra("value", jsonObject2.getString("description"));
				notificationIntent.putExtra("name", jsonObject2.getString("title"));
				notificationIntent.putExtra("url", jsonObject2.getString("url"));
				notificationIntent.putExtra("my_id", jsonObject2.getString("id"));
			}
			else if(type.equals("4")){
				// A one-element list plus pos 0 lets the target screen treat this single item as
				// both its list and its current selection.
				ArrayList<ChemotherapyModelMain> dataList = new ArrayList<ChemotherapyModelMain>();
				ChemotherapyModelMain model = new ChemotherapyModelMain();

				model.setCategory_id(jsonObject2.getString("category_id"));
				model.setDescription(jsonObject2.getString("description"));
				model.setTitle(jsonObject2.getString("title"));
				
				dataList.add(model);
				
				// The same title, category_id and description go both into the model and as
				// separate extras, so the target can read either form.
				notificationIntent = new Intent(getApplicationContext(), ChemotherapySub1Activity.class);
				notificationIntent.putExtra("title", jsonObject2.getString("title"));
				notificationIntent.putExtra("category_id", jsonObject2.getString("category_id"));
				notificationIntent.putExtra("description", jsonObject2.getString("description"));
				notificationIntent.putExtra("final_array", dataList);
				notificationIntent.putExtra("pos", 0);
			}
			else if(type.equals("5")){
				ArrayList<ChemotherapyModelMain> dataList = new ArrayList<ChemotherapyModelMain>();
				ChemotherapyModelMain model = new ChemotherapyModelMain();

				model.setFile(jsonObject2.getString("file"));
				model.setDescription(jsonObject2.getString("description"));
				model.setTitle(jsonObject2.getString("title"));
			
				dataList.add(model);
				
                // Like type "4", but the model carries the file field instead of category_id.
                notificationIntent = new Intent(getApplicationContext(), ResourcesDetailsActivity.class);
				
				notificationIntent.putExtra("file", jsonObject2.getString("file"));
				notificationIntent.putExtra("title", jsonObject2.getString("title"));
				notificationIntent.putExtra("description", jsonObject2.getString("description"));
				notificationIntent.putExtra("final_array", dataList);
				notificationIntent.putExtra("pos", 0);
			}
			if (notificationIntent != null) {
				startActivity(notificationIntent);
			}
			// Finishing in every case removes this trampoline from the back stack, so Back returns
			// past it.
			finish();
			
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}
		
	}
    public String fetchJsonData() {
		String line = "";
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so a missing type or id is left
			// out of the object rather than sent as null.
			jsonObject.put("np_type", type);
			jsonObject.put("id", id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The object is wrapped in brackets and placed raw into the query string. For example,
		// type "1" and id "42" give bulk_data=[{"np_type":"1","id":"42"}].
		String webUrl = "https://www.onconnect-api.example/onconnectapp/ws/fetch_push_data.php?bulk_data=["+ jsonObject.toString() + "]";

		try {
			URL url = new URL(webUrl);
			URLConnection ucon = url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ucon.getInputStream()));
			// Only the first line of the body is read, so the server must return single-line JSON.
			// A failure or an empty body leaves line as "", and the parse then fails and the activity
			// finishes.
			try {
				String first = reader.readLine();
				if (first != null) {
					line = first;
				}
			} finally {
				reader.close();
			}

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}

		return line;

	}
}
