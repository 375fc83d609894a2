/*
 * Shows the protocols under one sub-category and saves their files to external storage before the
 * list appears. onCreate requests the entries for sub_category_id. updateData caches the reply and
 * hands it to manageResponse, which stores file_path, fills two parallel lists and starts
 * DownloadFileAsync. The task fetches each listed file on a background thread, and its
 * onPostExecute then rebuilds the list on the main thread. A tap opens ChemotherapyFileActivity
 * with the full entry list and the tapped position.
 */
package com.app.onconnect.chemotherapy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.ChemotherapyAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.app.onconnect.CustomActivity;
import com.app.onconnect.R;
import com.app.onconnect.image.CustomRequest;
import com.app.onconnect.model.ChemotherapyModelMain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemotherapySub2Activity extends CustomActivity {

    private ArrayList<String> titleArray1 = new ArrayList<>();
    /**
     * Filled by manageResponse and read by the download task on a background thread, so it must
     * not be changed while that task runs.
     */
    private ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<>();
    /**
     * Sub1's list of sub-entries; pos picks the one whose title and description head this screen.
     */
    private ArrayList<ChemotherapyModelMain> finalArray = new ArrayList<>();

    private ListView listChemotherapy;

    String title, title1, sub_category_id;
    private String description;

    private int pos = 0;

    ChemotherapyAdapter adapter;

    TextView textDes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemotherapy_sub);

        initComponents();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.title1 = bundle.getString("title1");
            this.pos = bundle.getInt("pos");
            this.sub_category_id = bundle.getString("sub_category_id");
            finalArray = (ArrayList<ChemotherapyModelMain>) bundle.getSerializable("final_array");
        }

        //title
        setTitle(title + " : " + title1);

        // Writing "1" just before the check sends onCreate down the request branch.
        updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION, "1");

        if (preferences.getString(CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION, "1").equals("1")) {

            try {
                JSONObject task_obj = new JSONObject();
                task_obj.put("sub_category_id", sub_category_id);

                // For example, {"sub_category_id":"12"} encodes to
                // %7B%22sub_category_id%22%3A%2212%22%7D, sent inside literal brackets as a
                // one-element array.
                String finalString = "https://www.onconnect.example/onconnectapp/ws/chemotherapy_protocols_sub_sub.php?bulk_data=[" + URLEncoder.encode(task_obj.toString()) + "]";

                callWebApi(finalString);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            String result = preferences.getString(CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION + "_data", "");
            manageResponse(result);
            updateListview();
        }
    }

    private void callWebApi(String webUrl) {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        startDialogBar();

        Map<String, String> params = new HashMap<String, String>();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, webUrl, params,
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
                // On failure the lists are not filled, no download starts and the list is never
                // built.
                closeDialogBar();
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
            }
        });
        // A single attempt with a 60000 ms timeout.
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);

    }

    @Override
    public void initComponents() {
        textDes = (TextView) findViewById(R.id.textDes);

        listChemotherapy = (ListView) findViewById(R.id.listChemotherapy);

        listChemotherapy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                startSubView(position);
            }
        });
    }

    @Override
    public void addListener() {

    }

    /**
     * The next screen gets the full entry list plus the tapped position, so it can read the tapped
     * entry itself; "title2" is that entry's title.
     */
    protected void startSubView(int position) {
        Intent intent = new Intent(getApplicationContext(), ChemotherapyFileActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("pos", position);
        intent.putExtra("final_array", mailArray);
        intent.putExtra("title1", title1);
        intent.putExtra("title2", titleArray1.get(position));
        startActivity(intent);
    }

    private void manageResponse(String result) {
        // Closes the dialog opened by callWebApi; downloadFile opens a new one that onPostExecute
        // closes.
        closeDialogBar();
        try {
            JSONObject mJsonObjectPro = new JSONObject(result);
            JSONObject mJsonObject = mJsonObjectPro.getJSONObject("data");
            String latest_date = mJsonObjectPro.getString("latest_date");
            // file_path is stored before downloadFile runs, because the task reads it back from
            // preferences to build each file URL; moving this after the task starts could build
            // URLs from an older value.
            String file_path = mJsonObjectPro.getString("file_path");

            updatePref("file_path", file_path);


            updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION + "_date", latest_date);
            // Each entry needs a "file" key. An empty value marks an entry with no file, which the
            // task skips.
            JSONArray mJsonArray = mJsonObject.getJSONArray("sub_sub_category");
            mailArray.clear();
            titleArray1.clear();
            JSONObject jsonobject;
            for (int i = 0; i < mJsonArray.length(); i++) {
                jsonobject = mJsonArray.getJSONObject(i);
                ChemotherapyModelMain chemotherapyModelMain = new ChemotherapyModelMain();
                chemotherapyModelMain.setCategory_id(jsonobject.getString("sub_category_id"));
                chemotherapyModelMain.setTitle(jsonobject.getString("title"));
                chemotherapyModelMain.setFile(jsonobject.getString("file"));
                chemotherapyModelMain.setDescription(jsonobject.getString("description"));
                titleArray1.add(jsonobject.getString("title"));
                mailArray.add(chemotherapyModelMain);

            }

            // Downloads start only after both lists are complete, and the list appears only when
            // every download has been tried.
            downloadFile();
        } catch (JSONException e) {
            // On a parse error the list is shown at once, without downloads, holding whatever
            // entries were added before the failure.
            updateListview();
            e.printStackTrace();
        }
    }

    private void downloadFile() {
        startDialogBar();
        DownloadFileAsync fd = new DownloadFileAsync();
        fd.execute("");
    }


    public void updateListview() {

        setTitle(finalArray.get(pos).getTitle());
        description = finalArray.get(pos).getDescription();
        textDes.setText(description);

        adapter = new ChemotherapyAdapter(ChemotherapySub2Activity.this, titleArray1);
        listChemotherapy.setAdapter(adapter);

    }


    /**
     * Caches the raw reply and sets the flag to "0" before parsing.
     */
    public void updateData(String result) {

        deBug("--------------------- " + result);
        updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION, "0");
        updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SUB_SECTION + "_data", result);
        manageResponse(result);
    }


    /**
     * The argument passed to execute is not read; the loop takes everything it needs from
     * mailArray and preferences.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        private static final String TAG = "Download PDF";

        @Override
        protected String doInBackground(String... aurl) {

            // Each entry has its own try block, so one failed download does not stop the others.
            for (int i = 0; i < mailArray.size(); i++) {
                String linkPDF = mailArray.get(i).getFile();
                String stringPDF = mailArray.get(i).getFile();
                if (linkPDF.length() != 0) {
                    try {

                        // For example, a file_path of "docs" and a file of "a.pdf" produce the
                        // base address followed by "docs/a.pdf".
                        linkPDF = "https://www.onconnect.example/onconnectapp/" + preferences.getString("file_path", "") + "/" + linkPDF;
                        Log.e(TAG, "-> " + linkPDF);

                        String extStorageDirectory = Environment.getExternalStorageDirectory()
                                .toString();
                        File folder = new File(extStorageDirectory, "/OnConnect");
                        if (!folder.exists()) {
                            // mkdir creates only this last folder level, under the external
                            // storage root.
                            folder.mkdir();
                        }

                        File file = new File(dir + "/" + stringPDF);
                        if (!file.exists()) {

                            int count;

                            URL url = new URL(linkPDF);
                            URLConnection conexion = url.openConnection();
                            conexion.connect();
                            // Mostrar el tamaño del archivo
                            int lenghtOfFile = conexion.getContentLength();

                            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                            String arclinkPDF[] = linkPDF.split("/");

                            InputStream input = new BufferedInputStream(url.openStream());

                            // The file is saved under the last segment of the URL; for example,
                            // ".../docs/a.pdf" is saved as "a.pdf" in the OnConnect folder.
                            String fileDatat = folder + "/" + arclinkPDF[arclinkPDF.length - 1];
                            OutputStream output = new FileOutputStream(fileDatat);


                            // Copies in 1024-byte chunks until read returns -1.
                            byte data[] = new byte[1024];

                            long total = 0;

                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // content length is -1 or 0 when the server does not send it
                                if (lenghtOfFile > 0) {
                                    // For example, 256000 of 1024000 bytes gives (256000 * 100) /
                                    // 1024000 = 25. Because total is a long, the product does not
                                    // overflow an int on large files.
                                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                }
                                output.write(data, 0, count);
                            }

                            output.flush();
                            output.close();
                            input.close();
                        }
                    } catch (Exception e) {
                        // On any failure for this entry, the file named after the entry is deleted
                        // from dir, and the loop moves on to the next entry.
                        new File(dir, new File(stringPDF).getName()).delete();
                    }
                }

            }
            return null;

        }

        @Override
        protected void onPostExecute(String unused) {
            closeDialogBar();
            updateListview();
            super.onPostExecute(unused);
        }
    }
}
