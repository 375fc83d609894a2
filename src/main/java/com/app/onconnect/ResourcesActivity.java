/*
 * Shows a list of resource documents and saves their files to device storage. On create, a
 * preference flag under RESOURCES_SECTION decides between posting to the web service and reusing
 * the JSON stored by an earlier fetch. Both paths end in manageResponse, which rebuilds two
 * parallel lists of titles and models and starts DownloadFileAsync. The background task fetches
 * each listed file in turn, and the adapter is set only when it finishes, so the list appears
 * after the downloads. Tapping a row opens ResourcesDetailsActivity with that row's data and the
 * whole list.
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
import com.common.ConstantCodes;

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

public class ResourcesActivity extends CustomActivity {
    ListView listView;
    /**
     * Titles shown by the adapter. They stay index-aligned with mailArray because both are filled
     * in the same loop, so a list position selects the same entry in each.
     */
    private ArrayList<String> titleArray1 = new ArrayList<>();
    /**
     * Parsed entries. The whole list is passed to the detail screen, and the download task reads
     * it on its background thread.
     */
    private ArrayList<ChemotherapyModelMain> mailArray = new
            ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        initComponents();
        setTitle(R.string.resources);
        // The flag defaults to "1", so a first run always goes to the network. updateData sets it
        // to "0" after a response, and a parse failure in manageResponse sets it back to "1" so
        // the next create fetches again.
        if (preferences
                .getString(ConstantCodes.RESOURCES_SECTION, "1")
                .equals("1")) {
            callWebApi("https://www.demo-host.example/onconnectapp/ws/resources.php");
        } else {
            // Raw response stored by the last fetch. If nothing is stored, the empty default fails
            // to parse as JSON, which reaches the catch block and sets the fetch flag again.
            String result = preferences
                    .getString(ConstantCodes.RESOURCES_SECTION + "_data",
                            "");
            manageResponse(result);
        }
    }

    /**
     * Posts an empty parameter map to webUrl through a new Volley queue. A successful response
     * goes on as a string to updateData. On error the dialog is closed and only a log line is
     * written, so the list stays empty and the flag keeps its value.
     */
    private void callWebApi(String webUrl) {
        RequestQueue requestQueue = Volley
                .newRequestQueue(getApplicationContext());
        startDialogBar();
        Map<String, String> params1 = new HashMap<>();
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                webUrl, params1,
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
                closeDialogBar();
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
            }
        });

        // One attempt with a 60 000 ms timeout. With a retry count of zero Volley does not resend,
        // so the backoff multiplier never comes into play.
        int socketTimeout = 60000;// 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void initComponents() {
        listView = (ListView) findViewById(R.id.lstRes);
        // The clicked position is used directly as an index into both titleArray1 and mailArray.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                startSubView(position);
            }
        });
    }

    /**
     * Sends the tapped row's title and file name, together with the full entry list and the index
     * into it.
     */
    protected void startSubView(int position) {
        Intent intent = new Intent(getApplicationContext(),
                ResourcesDetailsActivity.class);
        intent.putExtra("title", titleArray1.get(position));
        intent.putExtra("file", mailArray.get(position).getFile());
        intent.putExtra("final_array", mailArray);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    /**
     * Called only on the network success path. The flag and raw data are recorded before parsing,
     * so the next create reads this stored copy instead of calling the service.
     */
    public void updateData(String result) {
        updatePref(ConstantCodes.RESOURCES_SECTION, "0");
        updatePref(ConstantCodes.RESOURCES_SECTION + "_data", result);
        manageResponse(result);
    }

    /**
     * Expects an object with latest_date, file_path and a data array whose items each carry file,
     * title and description. A missing key throws JSONException and ends the whole parse.
     * file_path is stored because the download task reads it back from preferences to build each
     * URL.
     */
    private void manageResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String latest_date = jsonObject.getString("latest_date");
            String file_path = jsonObject.getString("file_path");
            updatePref(ConstantCodes.RESOURCES_SECTION + "_date", latest_date);
            updatePref(ConstantCodes.RESOURCES_SECTION + "_file_path",
                    file_path);
            JSONArray array = jsonObject.getJSONArray("data");
            // Cleared before refilling, so a repeated call does not append duplicates.
            mailArray.clear();
            titleArray1.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ChemotherapyModelMain modelMain = new
                        ChemotherapyModelMain();
                modelMain.setFile(object.getString("file"));
                modelMain.setTitle(object.getString("title"));
                modelMain.setDescription(object.getString("description"));
                titleArray1.add(object.getString("title"));
                mailArray.add(modelMain);
            }
            // Started only after both lists are filled, because the task reads mailArray and is
            // the only place that shows the list.
            DownloadFileAsync async = new DownloadFileAsync();
            async.execute("");
        } catch (JSONException e) {
            e.printStackTrace();
            updatePref(ConstantCodes.RESOURCES_SECTION, "1");
        }
    }

    /**
     * Called only from onPostExecute, after every entry has been attempted.
     */
    private void updateListview() {
        ChemotherapyAdapter adapter = new ChemotherapyAdapter(this,
                titleArray1);
        listView.setAdapter(adapter);
    }

    @Override
    public void addListener() {

    }

    /**
     * Downloads each entry's file one after another on a background thread. The string passed to
     * execute is never read.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        private static final String TAG = "Download PDF";

        @Override
        protected String doInBackground(String... params) {


            for (int i = 0; i < mailArray.size(); i++) {
                String linkPDF = mailArray.get(i).getFile();
                String stringPDF = mailArray.get(i).getFile();
                // Entries with an empty file name get no download.
                if (linkPDF.length() == 0) {
                    continue;
                }
                try {
                    // URL = fixed base + stored file_path + "/" + file name. For example,
                    // file_path "pdf" and file "a.pdf" give base + "pdf/a.pdf".
                    linkPDF = "https://www.demo-host.example/onconnectapp/" + preferences
                            .getString(ConstantCodes.RESOURCES_SECTION
                                    + "_file_path", "") +
                            "/" + linkPDF;

                    Log.e(TAG, "-> " + linkPDF);
                    String extStorageDirectory = Environment
                            .getExternalStorageDirectory().toString();
                    File folder = new File(extStorageDirectory, SAVE_FILE);
                    // mkdir creates only the last directory level, and its result is not checked.
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    File filePdf = new File(dir + "/" + stringPDF);
                    // An entry whose name already exists as a file under dir is skipped without
                    // connecting.
                    if (filePdf.exists()) {
                        deBug("Exists : " + filePdf.toString());
                        continue;
                    }
                    URL url = new URL(linkPDF);
                    URLConnection conexion = url.openConnection();

                    conexion.connect();


                    // Length from the response header. It is used only as the divisor of the
                    // progress percentage.
                    int lenghtOfFile = conexion.getContentLength();
                    Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                    // the local file is named after the last path segment of the URL
                    String[] arrayList = linkPDF.split("/");
                    InputStream input = new BufferedInputStream(url.openStream());

                    // For an entry such as "docs/a.pdf", the split leaves "a.pdf" as the local
                    // name inside folder.
                    OutputStream output = new FileOutputStream(folder + "/"
                            + arrayList[arrayList.length - 1]);

                    byte data[] = new byte[1024];

                    long total = 0;

                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent done: after 512 of 2048 bytes, 512*100/2048 = 25. Doing the
                        // multiply in long keeps large files from overflowing before the division.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    // Any failure for one entry, whether network or file, is caught here and the
                    // loop moves on to the next entry. This line deletes the file under dir named
                    // by the entry's last path segment.
                    new File(dir, new File(stringPDF).getName()).delete();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after all entries have been processed. The dialog is closed
            // here as well as in the response callback.
            closeDialogBar();
            updateListview();
            super.onPostExecute(result);
        }

    }
}
