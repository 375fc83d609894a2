/*
 * Shows a list of resource entries. The first visit, or any visit while the RESIHANCE_SECTION flag
 * is "1", fetches the list from the server, caches the raw JSON and sets the flag to "0". Later
 * visits parse the cached copy instead. manageResponse fills two parallel lists and starts
 * DownloadFileAsync, which downloads each listed file that is not yet on external storage. The
 * list view is filled only after that task finishes, and tapping an entry opens
 * ResiDetailsActivity.
 */
package com.app.onconnect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.ChemotherapyAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.onconnect.image.CustomRequest;
import com.app.onconnect.model.ChemotherapyModelMain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResihanceActivity extends CustomActivity 
{
	/**
	 * titleArray1 and mailArray are parallel: index i in both describes the same entry. They are
	 * cleared and refilled together, and startSubView relies on this.
	 */
	private ArrayList<String> titleArray1 = new ArrayList<String>();
	private ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<ChemotherapyModelMain>();
	ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resources);
		initComponents();	
		setTitle(R.string.title_resihance);
		// The default of "1" means that with no saved flag the list is fetched from the server.
		if(preferences.getString(RESIHANCE_SECTION, "1").equals("1"))
			callWebApi("https://www.server.example/onconnectapp/ws/resihance.php");
		else
		{
			String result = preferences.getString(RESIHANCE_SECTION + "_data", "");
			manageResponse(result);
		}
	}
	
	/**
	 * Posts with an empty parameter map, a 60 s timeout and no retries, then hands the reply to
	 * updateData.
	 */
	private void callWebApi(String webUrl) 
	{
		RequestQueue requestQueue =  Volley.newRequestQueue(getApplicationContext()); 
		startDialogBar();

	Map<String, String> params = new HashMap<String, String>();

		CustomRequest jsObjRequest = new CustomRequest(Method.POST,webUrl, params,new Response.Listener<JSONObject>() 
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
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsObjRequest.setRetryPolicy(policy);
		requestQueue.add(jsObjRequest);
	}

	@Override
	public void initComponents() 
	{
		listView = (ListView) findViewById(R.id.lstRes);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				startSubView(position);
			}
		});
		
	}
	
	/**
	 * position comes from the adapter built on titleArray1, so it indexes mailArray too. The whole
	 * list and the index are passed along with the chosen title and file.
	 */
	protected void startSubView(int position) 
	{
		Intent intent  = new Intent(getApplicationContext(),ResiDetailsActivity.class);
		intent.putExtra("title", titleArray1.get(position));
		intent.putExtra("file", mailArray.get(position).getFile());
		intent.putExtra("final_array",mailArray);
		intent.putExtra("pos", position);
		startActivity(intent);
	}
	
	@Override
	public void addListener() 
	{
		
	}
	/**
	 * The raw response is cached and the flag set to "0" before parsing. If parsing then fails,
	 * manageResponse sets the flag back to "1", so the next visit fetches again.
	 */
	public void updateData(String result)
	{
		updatePref(RESIHANCE_SECTION, "0");
		updatePref(RESIHANCE_SECTION + "_data", result);
		manageResponse(result);
	}
	
	private void manageResponse(String result)
	{
		try 
		{
			JSONObject jsonObject = new JSONObject(result);
			// file_path is saved because DownloadFileAsync reads it back to build each file's URL.
			// A missing key here throws, so no download task runs and the list view is never set.
			String latest_date = jsonObject.getString("latest_date");
			String file_path = jsonObject.getString("file_path");
			updatePref(RESIHANCE_SECTION + "_date", latest_date);
			updatePref(RESIHANCE_SECTION + "_file_path", file_path);
			JSONArray array = jsonObject.getJSONArray("data");
			
			mailArray.clear();
			titleArray1.clear();
			for (int i = 0; i < array.length(); i++) 
			{
				JSONObject object = array.getJSONObject(i);
				ChemotherapyModelMain modelMain = new ChemotherapyModelMain();
				modelMain.setFile(object.getString("file"));
				modelMain.setTitle(object.getString("title"));
				modelMain.setDescription(object.getString("description"));
				
				titleArray1.add(object.getString("title"));
				mailArray.add(modelMain);
			}
			
			// The list appears only in onPostExecute, after every file has been downloaded or
			// skipped.
			DownloadFileAsync async = new DownloadFileAsync();
			async.execute("");
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			updatePref(RESIHANCE_SECTION, "1");
		}
	
	}
	private void updateListview() 
	{
		ChemotherapyAdapter analysisAdapter = new ChemotherapyAdapter(this,titleArray1);
		listView.setAdapter(analysisAdapter);
	}
	
	class DownloadFileAsync extends AsyncTask<String, String, String> 
	{
		private static final String TAG = "Download PDF";

		@Override
		protected void onPreExecute() 
		{
			preToast("Please wait while downloading");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String linkPDF = "";
			
			// Runs on the background thread and skips entries with an empty file name. For
			// example, file_path "docs" and file "a.pdf" give ".../onconnectapp/docs/a.pdf", saved
			// under the last URL segment in the SAVE_FILE folder.
			for (int i = 0; i < mailArray.size(); i++) 
			{
				linkPDF = mailArray.get(i).getFile();
				String stringPDF = mailArray.get(i).getFile();
				if (linkPDF.length() == 0) 
				{
					continue;
				}
				
				try 
				{
					linkPDF = "https://www.server.example/onconnectapp/"+preferences.getString(RESIHANCE_SECTION + "_file_path", "") + "/" +linkPDF;

					Log.e(TAG, "-> " + linkPDF);
					String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
					File folder = new File(extStorageDirectory, SAVE_FILE);
					
					// mkdir creates only the last directory level.
					if (!folder.exists()) 
					{
						folder.mkdir();
					}
					File filePdf = new File(dir+"/"+stringPDF);
					// A file of the same name already under dir is not downloaded again.
					if(filePdf.exists())
					{
						deBug("Exists : "+filePdf.toString());
						continue;
					}
					URL url = new URL(linkPDF);
					URLConnection conexion = url.openConnection();
					conexion.connect();

					int lenghtOfFile = conexion.getContentLength();
					Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

					String[] arrayList = linkPDF.split("/");
					InputStream input = new BufferedInputStream(url.openStream());
					String fileData = folder + "/" + arrayList[arrayList.length - 1];
					OutputStream output = new FileOutputStream(fileData);

					byte data[] = new byte[1024];

					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) 
					{
						total += count;
						// total is a long, so total * 100 cannot overflow int. For example, 2048
						// bytes read of 8192 publishes "25".
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));

						// writing data to file
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					input.close();
				} 
				catch (Exception e) 
				{
					// Any failure deletes the file of that name under dir, so the existence check
					// above does not skip it on the next run.
					new File(dir, new File(stringPDF).getName()).delete();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on the UI thread, which is why the adapter is built here rather than in
			// doInBackground.
			closeDialogBar();
			updateListview();
			super.onPostExecute(result);
		}
	}
}
