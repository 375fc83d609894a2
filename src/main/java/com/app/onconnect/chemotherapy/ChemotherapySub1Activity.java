/*
 * Shows one category's description and its sub-entries, after fetching the sub-data of every
 * category in the list it was given. On a fetch, downloadData and updateData form a chain:
 * totalCount indexes finalArray, each reply is cached under a key for its category, and the next
 * request goes out only after the previous reply arrives. After the last reply, manageResponse
 * parses the cache entry for the tapped category_id and shows it. When the flag reads "0", that
 * cache entry is parsed at once. A tap forwards the sub-entries to ChemotherapySub2Activity.
 */
package com.app.onconnect.chemotherapy;

import android.content.Intent;
import android.os.Bundle;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemotherapySub1Activity extends CustomActivity {

    private ArrayList<String> titleArray1 = new ArrayList<>();
    private ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<>();
    /**
     * The previous screen's parsed list. Its order fixes the download order, and pos picks the
     * entry whose title and description head this screen.
     */
    private ArrayList<ChemotherapyModelMain> finalArray = new ArrayList<>();


    private ListView listChemotherapy;

    ChemotherapyAdapter adapter;

    TextView textDes;

    /**
     * Index of the next category to request. It goes up by one on each successful reply.
     */
    private int totalCount = 0;
    /**
     * Index into finalArray of the entry tapped on the previous screen.
     */
    private int pos = 0;

    private String category_id;
    private String description;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemotherapy_sub);

        initComponents();


        // These extras come from ChemotherapyActivity.startSubView.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("title");
            this.pos = bundle.getInt("pos");
            this.category_id = bundle.getString("category_id");
            finalArray = (ArrayList<ChemotherapyModelMain>) bundle.getSerializable("final_array");
        }


        // updateListview later replaces this title with the title of finalArray.get(pos).
        setTitle(title);

        // One flag covers all categories. It turns "0" as soon as the first response arrives, and
        // back to "1" when a later request fails.
        if (preferences.getString(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION, "1").equals("1")) {
            downloadData();
        } else {
            // There is one cache key per category. For example, category_id "7" reads the section
            // key plus "_data7", which updateData wrote when that category's reply arrived.
            String result = preferences.getString(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION + "_data" + category_id, "");
            manageResponse(result);
            updateListview();
        }
    }


    private void downloadData() {
        try {
            JSONObject task_obj = new JSONObject();
            // The request is for finalArray.get(totalCount), not for the tapped category, so every
            // category is fetched in turn.
            task_obj.put("category_id", finalArray.get(totalCount).getCategory_id());

            // For example, {"category_id":"7"} encodes to %7B%22category_id%22%3A%227%22%7D and is
            // wrapped in literal brackets, so bulk_data carries a one-element JSON array.
            String finalString = "https://www.onconnect.example/onconnectapp/ws/chemotherapy_protocols_sub.php?bulk_data=[" + URLEncoder.encode(task_obj.toString()) + "]";
            callWebApi(finalString);

        } catch (JSONException e) {
            e.printStackTrace();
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
                        // Each step of the chain closes the dialog here, and callWebApi opens it
                        // again for the next request.
                        closeDialogBar();
                        updateData(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialogBar();
                // A failed request ends the chain, and the remaining categories are not requested;
                // the flag goes back to "1" so the next visit fetches them all again.
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
                updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION, "1");
                updateListview();
            }
        });
        // A single attempt with a 60000 ms timeout; a timeout goes to onErrorResponse and ends the
        // chain.
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);

    }

    private void manageResponse(String result) {

        try {
            // The reply must hold a "data" object with a "sub_category" array. A missing key
            // throws before the lists are cleared, and the list is not rebuilt.
            JSONObject mJsonObjectPro=new JSONObject(result);
            JSONObject mJsonObject = mJsonObjectPro.getJSONObject("data");
            String latest_date=mJsonObjectPro.getString("latest_date");
            updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION + "_date", latest_date);
            JSONArray mJsonArray = mJsonObject.getJSONArray("sub_category");
            mailArray.clear();
            titleArray1.clear();
            JSONObject jsonobject;
            for (int i = 0; i < mJsonArray.length(); i++) {
                jsonobject = mJsonArray.getJSONObject(i);
                ChemotherapyModelMain chemotherapyModelMain = new ChemotherapyModelMain();
                // The sub-category id is kept in the category_id field; startSubView reads it back
                // and sends it as "sub_category_id".
                chemotherapyModelMain.setCategory_id(jsonobject.getString("sub_category_id"));
                chemotherapyModelMain.setTitle(jsonobject.getString("title"));
                chemotherapyModelMain.setDescription(jsonobject.getString("description"));
                titleArray1.add(jsonobject.getString("title"));
                mailArray.add(chemotherapyModelMain);

            }

            updateListview();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs finalArray to hold index pos. It builds a new adapter on titleArray1 on every call.
     */
    public void updateListview() {

        setTitle(finalArray.get(pos).getTitle());
        description=finalArray.get(pos).getDescription();
        textDes.setText(description);

        adapter = new ChemotherapyAdapter(ChemotherapySub1Activity.this, titleArray1);
        listChemotherapy.setAdapter(adapter);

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
     * Sends this screen's title, the tapped position and the full sub-entry list. The next screen
     * uses "pos" to look up its heading in "final_array".
     */
    protected void startSubView(int position) {
        Intent intent = new Intent(getApplicationContext(),ChemotherapySub2Activity.class);
        intent.putExtra("title",title);
        intent.putExtra("pos",position);
        intent.putExtra("title1",titleArray1.get(position));
        intent.putExtra("final_array",mailArray);
        intent.putExtra("sub_category_id",mailArray.get(position).getCategory_id());
        startActivity(intent);
    }


    /**
     * Runs once per reply in the chain. It caches the reply under the key of the category at
     * totalCount, then advances totalCount; when totalCount reaches finalArray.size(), every
     * category has been fetched. For example, with 3 categories the replies arrive at totalCount
     * 0, 1 and 2; after the third it becomes 3, equals the size, and the tapped category's cached
     * text is parsed.
     */
    public void updateData(String result) {

        deBug("finalArray.size()" + finalArray.size());
        deBug("totalCount" + totalCount);

        deBug("result : totalCount : " + result);

        try {
            updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION, "0");
            // The key uses the category just requested, read before totalCount is advanced;
            // advancing first would file the reply under the next category.
            updatePref(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION + "_data" + finalArray.get(totalCount).getCategory_id(), result);

            totalCount = totalCount + 1;

            if (finalArray.size() == totalCount) {
                closeDialogBar();
                String result1 = preferences.getString(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION + "_data" + category_id, "");
                manageResponse(result1);
            } else {
                downloadData();
            }
        } catch (Exception e) {
            closeDialogBar();
            String result1 = preferences.getString(CHEMOTHERAPY_PROTOCOLS_SUB_SECTION + "_data" + category_id, "");
            manageResponse(result1);
        }
    }


}
