/*
 * Lists documents from a server feed and caches the feed in preferences. It also downloads each
 * listed file to external storage before it shows the list. onCreate fetches when the
 * Bryxta_SECTION flag is "1" or unset, and otherwise parses the cached JSON. manageResponse fills
 * two parallel lists, stores the feed's date and file path, then starts DownloadFileAsync. The
 * list adapter is set only in DownloadFileAsync's onPostExecute, so rows appear once all downloads
 * are done. Tapping a row opens ResiDetailsActivity with that row's data.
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
import com.android.volley.Request;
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
import java.io.IOException;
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

public class BryxtaActivity extends CustomActivity {

    ListView listView;
    /**
     * Parallel to mailArray: index i in both lists is the same entry, which startSubView relies
     * on.
     */
    private ArrayList<String> titleArray1 = new ArrayList<>();
    private ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bryxta);
        initComponents();
        setTitle(R.string.title_bryxta);
        // An unset flag reads as "1", so the first launch always calls the server.
        if (preferences.getString(Bryxta_SECTION, "1").equals("1")) {
            String baseUrl = "https://www.appserver.example/onconnectapp/ws/bryxta.php";
            callWebApi(baseUrl);
        } else {
            // With nothing cached the string is empty, parsing fails, and manageResponse sets the
            // flag back to "1" for the next launch.
            String result = preferences.getString(Bryxta_SECTION + "_data", "");
            manageResponse(result);
        }
    }

    private void callWebApi(String webUrl) {
        // A new request queue is made for each call.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        startDialogBar();
        Map<String, String> params = new HashMap<>();
        // A POST with an empty parameter map; the JSON reply arrives in onResponse.
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, webUrl, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                deBug(response.toString());
                closeDialogBar();
                // Volley delivers responses on the main thread, so updateData and the task it
                // starts begin from the UI thread.
                updateData(response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog closes; the flag and cache are unchanged, and the list
                // stays empty.
                closeDialogBar();
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
            }
        });
        int socketTimeout = 60000;// 60 seconds
        // A 60-second timeout with 0 retries means one attempt only.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        queue.add(jsObjRequest);
    }

    @Override
    public void initComponents() {
        listView = (ListView) findViewById(R.id.lstRes);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                startSubView(position);
            }
        });
    }

    protected void startSubView(int position) {
        Intent intent = new Intent(
                getApplicationContext(), ResiDetailsActivity.class);
        intent.putExtra("title", titleArray1.get(position));
        intent.putExtra("file", mailArray.get(position).getFile());
        // The whole model list goes along as a Serializable extra, together with the tapped index.
        intent.putExtra("final_array", mailArray);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    /**
     * The flag is cleared and the response cached before parsing; a malformed response sets the
     * flag back, so the next launch calls the server again.
     */
    public void updateData(String result) {
        updatePref(Bryxta_SECTION, "0");
        updatePref(Bryxta_SECTION + "_data", result);
        manageResponse(result);

    }

    private void manageResponse(String result) {
        try {
            // Expects {"latest_date", "file_path", "data": [{"file", "title", "description"},
            // ...]}; any missing key throws JSONException.
            JSONObject jsonObject = new JSONObject(result);
            String latest_date = jsonObject.getString("latest_date");
            String file_path = jsonObject.getString("file_path");
            updatePref(Bryxta_SECTION + "_date", latest_date);
            updatePref(Bryxta_SECTION + "_file_path", file_path);
            JSONArray array = jsonObject.getJSONArray("data");
            // The lists are cleared only after the top-level keys have parsed; a failure inside
            // the loop leaves them partly filled and starts no download.
            mailArray.clear();
            titleArray1.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ChemotherapyModelMain mainModel = new ChemotherapyModelMain();
                mainModel.setFile(object.getString("file"));
                mainModel.setTitle(object.getString("title"));
                mainModel.setDescription(object.getString("description"));
                titleArray1.add(object.getString("title"));
                mailArray.add(mainModel);
            }
            // Started from the main thread; its onPostExecute is what shows the list.
            DownloadFileAsync downloadFileAsync= new DownloadFileAsync();
            downloadFileAsync.execute("");
        } catch (JSONException e) {
            e.printStackTrace();
            updatePref(Bryxta_SECTION, "1");
        }
    }

    private void updateListview() {
        ChemotherapyAdapter adapter = new ChemotherapyAdapter(this, titleArray1);
        listView.setAdapter(adapter);
    }

    @Override
    public void addListener() {

    }

    /**
     * Walks mailArray on a worker thread and downloads each file not already present; the lists
     * must not change while it runs.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        private static final String TAG = "Download PDF";

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the downloads start.
            preToast("Please wait while downloading");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            for (int i = 0; i < mailArray.size(); i++) {
                String linkPDF = mailArray.get(i).getFile();
                String stringPDF = mailArray.get(i).getFile();
                // An empty file name is skipped.
                if (linkPDF.length() == 0) {
                    continue;
                }
                try {
                    // For example, file_path "uploads" and file "a.pdf" give
                    // ".../onconnectapp/uploads/a.pdf".
                    linkPDF = "https://www.appserver.example/onconnectapp/" + preferences.getString(Bryxta_SECTION + "_file_path", "") + "/" + linkPDF;
                    Log.e(TAG, "-> " + linkPDF);
                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    // The download target is external storage plus SAVE_FILE; mkdir creates only
                    // the last folder level.
                    File folder = new File(extStorageDirectory, SAVE_FILE);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File filePdf = new File(dir + "/" + stringPDF);
                    // The existence check below looks under dir, and isInside first skips names
                    // that resolve outside dir, such as ones containing "../".
                    if (!isInside(new File(dir), filePdf)) {
                        continue;
                    }
                    if (filePdf.exists()) {
                        deBug("Exists : " + filePdf.toString());
                        // An existing local copy is skipped too.
                        continue;
                    }
                    URL url = new URL(linkPDF);
                    URLConnection conexion = url.openConnection();
                    // openStream below makes a second request for the same URL; this connection
                    // only supplies the length.
                    conexion.connect();
                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int lenghtOfFile = conexion.getContentLength();
                    Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                    // The saved name is the last URL segment, e.g. "uploads/sub/a.pdf" gives
                    // "a.pdf".
                    String[] arrayList = linkPDF.split("/");
                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    String fileData = folder + "/" + arrayList[arrayList.length - 1];
                    if (!isInside(folder, new File(fileData))) {
                        // The stream is already open, so it is closed before skipping.
                        input.close();
                        continue;
                    }
                    OutputStream output = new FileOutputStream(fileData);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // Any failure deletes the entry's base name under dir and moves on to the next
                    // entry.
                    new File(dir, new File(stringPDF).getName()).delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after every entry is handled; the adapter is built from
            // titleArray1.
            closeDialogBar();
            updateListview();
            super.onPostExecute(result);
        }

        /**
         * Canonical paths resolve ".." and symbolic links; the added separator stops a sibling
         * such as "/OnConnectX" from matching "/OnConnect", and the base folder itself does not
         * count as inside.
         */
        private boolean isInside(File base, File target) throws IOException {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        }
    }
}
