/*
 * Lists downloadable PPT or PDF resources, chosen by the "tag" extra: "1" selects the PPT endpoint
 * and title, and any other value selects the PDF ones. initComponents posts a request through
 * Volley, and manageResponse parses the JSON reply into a filtered pair of lists for display and a
 * full pair for searching. After parsing, a DownloadFileAsync task fetches each listed file not
 * already on disk and only then builds the list view, so rows appear after the downloads finish.
 * Typing in the search box refilters the displayed lists, and tapping a row opens
 * ResourcesDetailsActivity with the filtered data.
 */
package com.app.onconnect;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPTResActivity extends CustomActivity {

    EditText editSearch;
    ListView lstRes;

    /**
     * Displayed, filtered models; index i here must match index i of titleArray1, which the
     * adapter shows and startSubView reads, so the two are always changed together.
     */
    ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<ChemotherapyModelMain>();
    /**
     * Full set parsed from the response; callSearch rebuilds the displayed lists from it, and the
     * download task walks it.
     */
    ArrayList<ChemotherapyModelMain> mailArray2 = new ArrayList<ChemotherapyModelMain>();
    ArrayList<String> titleArray1 = new ArrayList<String>();
    ArrayList<String> titleArray2 = new ArrayList<String>();
    /**
     * Value of the "tag" extra; every comparison treats "1" as PPT and anything else as PDF.
     */
    String mTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_res);
        // getExtras() assumes the launching intent carries extras; mTag must be set here before
        // initComponents, which chooses the endpoint from it.
        mTag = getIntent().getExtras().getString("tag");
        if (mTag.equals("1")) {
            setTitle("PPT Collection");
        } else {
            setTitle("PDF Collection");
        }
        initComponents();
        addListener();

    }

    @Override
    public void initComponents() {
        editSearch = (EditText) findViewById(R.id.editSearch);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, including deletions; an empty string matches every title
                // because contains("") is true, so clearing the box restores the full list.
                callSearch(s.toString());
            }
        });
        lstRes = (ListView) findViewById(R.id.lstRes);
        // The list stays empty until the reply is parsed and the download task finishes.
        if (mTag.equals("1")) {
            callDataPpt();
        } else {
            callDataPdf();
        }

        lstRes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered lists, which is why startSubView reads titleArray1
                // and mailArray rather than the full lists.
                startSubView(position);
            }
        });
    }

    @Override
    public void addListener() {

    }

    /**
     * Case-insensitive substring match in the original order, lowercased with Locale.US so the
     * result does not depend on the device locale; for example "chemo" matches "Chemotherapy
     * Basics".
     */
    private void callSearch(String s) {
        mailArray.clear();
        titleArray1.clear();
        for (int i = 0; i < mailArray2.size(); i++) {
            String mVal = mailArray2.get(i).getTitle();
            if (mVal.toLowerCase(Locale.US).contains(s.toLowerCase(Locale.US))) {
                titleArray1.add(mailArray2.get(i).getTitle());
                mailArray.add(mailArray2.get(i));
            }
        }
        updateListview();
    }


    /**
     * Passes the tapped title and file name, plus the whole filtered list and the position, so the
     * detail screen gets the surrounding entries as well.
     */
    private void startSubView(int pos) {
        Intent ii = new Intent(getApplicationContext(), ResourcesDetailsActivity.class);
        ii.putExtra("title", titleArray1.get(pos));
        ii.putExtra("file", mailArray.get(pos).getFile());
        // The ArrayList goes through the Serializable overload, so its ChemotherapyModelMain
        // elements must serialize as well.
        ii.putExtra("final_array", mailArray);
        ii.putExtra("pos", pos);
        startActivity(ii);
    }

    private void callDataPdf() {
        String mURL = "https://www.app-server.example/onconnectapp/ws/pdf_resources.php";
        callWebApi(mURL);
    }

    private void callWebApi(String mURL) {
        // Creates a new request queue on each call and posts with an empty parameter map.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The progress dialog opened here is closed in both the success and the error listener.
        startDialogBar();
        Map<String, String> params1 = new HashMap<String, String>();

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                mURL, params1,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        deBug(response.toString());
                        closeDialogBar();
                        // Parsing runs on the main thread inside the Volley callback.
                        updateData(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the code only closes the dialog and logs, so the list stays empty.
                closeDialogBar();
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER"
                );
            }
        }
        );
        //add the request object to the queue to be executed
        int socketTimeout = 60000;
        // A 60000 ms timeout with zero retries means one attempt that can last up to a minute
        // before onErrorResponse runs; with no retries, the backoff multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);
    }

    public void updateData(String result) {
        manageResponse(result);
    }

    /**
     * Both branches expect "latest_date", "file_path" and "data", and each item needs "file",
     * "title" and "description". They differ only in the preference key suffix and the task
     * argument. A missing key throws JSONException, which is printed, leaves the lists partly
     * filled and starts no download task.
     */
    private void manageResponse(String result) {
        if (mTag.equals("1")) {
            try {
                JSONObject jsonObjectNew = new JSONObject(result);
                String date_news = jsonObjectNew.getString("latest_date");
                String file_path = jsonObjectNew.getString("file_path");
                // The stored file path is read back by doInBackground to build download URLs, so
                // these writes must happen before the task is executed.
                updatePref(ConstantCodes.RESOURCES_SECTION + "_date_ppt", date_news);
                updatePref(ConstantCodes.RESOURCES_SECTION + "_file_path_ppt", file_path);
                JSONArray jsonArray = jsonObjectNew.getJSONArray("data");
                mailArray.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChemotherapyModelMain chemotherapyModelMain = new ChemotherapyModelMain();
                    chemotherapyModelMain.setFile(jsonObject.getString("file"));
                    chemotherapyModelMain.setTitle(jsonObject.getString("title"));
                    chemotherapyModelMain.setDescription(jsonObject.getString("description"));
                    titleArray1.add(jsonObject.getString("title"));
                    // The same model object goes into both the filtered and the full list.
                    mailArray.add(chemotherapyModelMain);
                    titleArray2.add(jsonObject.getString("title"));
                    mailArray2.add(chemotherapyModelMain);
                }
                DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
                // The argument "1" makes the task read the PPT file path preference.
                downloadFileAsync.execute("1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObjectNew = new JSONObject(result);
                String date_news = jsonObjectNew.getString("latest_date");
                String file_path = jsonObjectNew.getString("file_path");
                updatePref(ConstantCodes.RESOURCES_SECTION + "_date_pdf", date_news);
                updatePref(ConstantCodes.RESOURCES_SECTION + "_file_path_pdf", file_path);
                JSONArray jsonArray = jsonObjectNew.getJSONArray("data");
                mailArray.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChemotherapyModelMain chemotherapyModelMain = new ChemotherapyModelMain();
                    chemotherapyModelMain.setFile(jsonObject.getString("file"));
                    chemotherapyModelMain.setTitle(jsonObject.getString("title"));
                    chemotherapyModelMain.setDescription(jsonObject.getString("description"));
                    titleArray1.add(jsonObject.getString("title"));
                    mailArray.add(chemotherapyModelMain);
                    titleArray2.add(jsonObject.getString("title"));
                    mailArray2.add(chemotherapyModelMain);
                }
                DownloadFileAsync downloadFileAsync = new DownloadFileAsync();
                // Any argument other than "1" makes the task read the PDF file path preference.
                downloadFileAsync.execute("2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void callDataPpt() {
        // The PPT endpoint comes from PPT_RES, while the PDF one is written inline in callDataPdf.
        String mURL = PPT_RES;
        callWebApi(mURL);
    }

    private void updateListview() {
        // Builds a new adapter over titleArray1 on each call, so the filtered and full lists show
        // through this one rebuild.
        ChemotherapyAdapter listHeroAdapter = new ChemotherapyAdapter(this, titleArray1);
        lstRes.setAdapter(listHeroAdapter);
    }


    /**
     * Runs downloads one after another on a background thread; its argument selects which stored
     * file path forms the URLs.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {
        private static final String TAG = "Download PDF";

        @Override
        protected void onPreExecute() {
            preToast("Please wait while downloading");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            String result = null;
            String mVal = aurl[0];
            for (int i = 0; i < mailArray2.size(); i++) {
                String linkPDF = mailArray2.get(i).getFile();
                String stringPDF = mailArray2.get(i).getFile();
                // Entries with an empty file name are skipped.
                if (linkPDF.length() == 0) {
                    continue;
                } else {
                    try {
                        if (mVal.equals("1")) {
                            // The URL is a fixed base, the stored path, "/" and the file name; for
                            // example, path "res" and file "a.ppt" give the base followed by
                            // "res/a.ppt".
                            linkPDF = "https://www.app-server.example/onconnectapp/" + preferences.getString(ConstantCodes.RESOURCES_SECTION + "_file_path_ppt", "") + "/" + linkPDF;
                            Log.e(TAG, "-> " + linkPDF);
                        } else {
                            linkPDF = "https://www.app-server.example/onconnectapp/" + preferences.getString(ConstantCodes.RESOURCES_SECTION + "_file_path_pdf", "") + "/" + linkPDF;
                            Log.e(TAG, "-> " + linkPDF);
                        }

                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                        // mkdir creates only this one folder level under external storage.
                        File folder = new File(extStorageDirectory, SAVE_FILE);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        File pdfFile = new File(dir + "/" + stringPDF);
                        // A file already present under dir with this name is not downloaded again.
                        if (pdfFile.exists()) {
                            deBug("Exists : " + pdfFile.toString());
                            // an existing file is skipped
                            continue;
                        } else {
                            URL url = new URL(linkPDF);
                            // This connection is used only to read Content-Length, while the data
                            // comes from a second url.openStream() call.
                            URLConnection conexion = url.openConnection();
                            conexion.connect();
                            // this will be useful so that you can show a tipical 0-100% progress bar
                            int lenghtOfFile = conexion.getContentLength();


                            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                            // download the file
                            String[] pathArray = linkPDF.split("/");
                            InputStream input = new BufferedInputStream(url.openStream());
                            // The file is saved under the last URL segment; splitting
                            // ".../res/a.ppt" on "/" gives "a.ppt".
                            OutputStream output = new FileOutputStream(folder + "/" + pathArray[pathArray.length - 1]);

                            byte data[] = new byte[1024];

                            long total = 0;

                            int count;
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // publishing the progress....
                                if (lenghtOfFile > 0) {
                                    // The percentage uses long arithmetic, so 512 of 2048 bytes
                                    // gives 25; it is published only when the length is known,
                                    // because getContentLength returns -1 otherwise.
                                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                }
                                output.write(data, 0, count);
                            }

                            output.flush();

                            output.close();
                            input.close();
                            result = null;
                        }
                    } catch (Exception e) {
                        // On any failure, the file of that name under dir is deleted and the loop
                        // moves on to the next entry.
                        new File(dir, new File(stringPDF).getName()).delete();
                    }

                }
            }
            // result is null on every path.
            return result;
        }

        @Override
        protected void onPostExecute(String unused) {
            // dismiss the dialog after the file was downloaded
            closeDialogBar();
            // Runs on the UI thread, and this is where the list is first shown after all
            // downloads.
            updateListview();
            super.onPostExecute(unused);
        }

    }
}
