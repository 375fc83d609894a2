/*
 * Shows the top level of the chemotherapy protocols as a list and opens the next screen for a
 * tapped entry. onCreate checks a "1"/"0" flag in preferences: "1" requests the list from the
 * server, "0" reuses the text cached there. The server path runs callWebApi and then updateData,
 * which caches the reply before parsing it. Both paths end in manageResponse, which rebuilds two
 * parallel lists and installs a new adapter. A tap hands the whole parsed list and the tapped
 * index to ChemotherapySub1Activity.
 */
package com.app.onconnect.chemotherapy;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemotherapyActivity extends CustomActivity {

    /**
     * Entry i is the title of mailArray entry i, because manageResponse fills both lists in one
     * loop, so a list position indexes either.
     */
    private ArrayList<String> titleArray1 = new ArrayList<>();
    /**
     * Sent whole to the next screen as the "final_array" Serializable extra, so its items must be
     * serializable for the Intent to be written.
     */
    private ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<>();

    private ListView listChemotherapy;

    ChemotherapyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemotherapy);

        initComponents();
        setTitle(R.string.chem_protocol);

        // With no stored flag the default "1" selects the server request.
        if (preferences.getString(CHEMOTHERAPY_PROTOCOLS_SECTION, "1").equals("1")) {
            callWebApi("https://www.onconnect.example/onconnectapp/ws/chemotherapy_protocols.php");
        } else {
            String result = preferences.getString(CHEMOTHERAPY_PROTOCOLS_SECTION + "_data", "");
            manageResponse(result);
        }
    }

    private void callWebApi(String webUrl) {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        startDialogBar();

        Map<String, String> params = new HashMap<String, String>();

        // The request sends an empty parameter map. Volley delivers both listeners on the main
        // thread, so updateData may touch the views.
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
                closeDialogBar();
                // On failure nothing is cached or parsed, so the list stays empty.
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
            }
        });
        // With 0 retries there is a single attempt, and a reply slower than 60000 ms goes straight
        // to onErrorResponse.
        int socketTimeout = 60000; // 60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsObjRequest.setRetryPolicy(policy);
        requestQueue.add(jsObjRequest);

    }

    @Override
    public void initComponents() {

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The cast below works only if this resource is an animation drawable; any other drawable
        // throws ClassCastException.
        imageView.setBackgroundResource(R.drawable.animation_chomo);
        AnimationDrawable rocketAnimation = (AnimationDrawable) imageView
                .getBackground();
        rocketAnimation.start();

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
     * Requires manageResponse to have filled both lists. The position comes from the adapter built
     * on titleArray1, so it is a valid index into mailArray too.
     */
    protected void startSubView(int position) {
        Intent intent = new Intent(getApplicationContext(),ChemotherapySub1Activity.class);
        intent.putExtra("title",titleArray1.get(position));
        intent.putExtra("category_id",mailArray.get(position).getCategory_id());
        intent.putExtra("final_array",mailArray);
        // The next screen uses "pos" to read this entry's title and description back out of
        // "final_array".
        intent.putExtra("pos",position);
        startActivity(intent);
    }

    /**
     * The flag is set and the raw text cached before parsing. A response that fails to parse sets
     * the flag back, so the next launch fetches again.
     */
    public void updateData(String result) {
        updatePref(CHEMOTHERAPY_PROTOCOLS_SECTION, "0");
        updatePref(CHEMOTHERAPY_PROTOCOLS_SECTION + "_data", result);
        manageResponse(result);
    }

    private void manageResponse(String result) {

        try {
            // A missing "latest_date" or "data" key throws before the lists are cleared, which
            // leaves the current list untouched.
            JSONObject mJsonObject = new JSONObject(result);
            String latest_date=mJsonObject.getString("latest_date");
            updatePref(CHEMOTHERAPY_PROTOCOLS_SECTION + "_date", latest_date);
            JSONArray mJsonArray = mJsonObject.getJSONArray("data");
            // Clearing first makes a second parse replace the entries instead of appending to
            // them. For example, a reply with 3 items leaves both lists at size 3.
            mailArray.clear();
            titleArray1.clear();
            JSONObject jsonobject;
            for (int i = 0; i < mJsonArray.length(); i++) {
                jsonobject = mJsonArray.getJSONObject(i);
                ChemotherapyModelMain chemotherapyModelMain = new ChemotherapyModelMain();
                chemotherapyModelMain.setCategory_id(jsonobject.getString("category_id"));
                chemotherapyModelMain.setTitle(jsonobject.getString("title"));
                chemotherapyModelMain.setDescription(jsonobject.getString("description"));
                titleArray1.add(jsonobject.getString("title"));
                mailArray.add(chemotherapyModelMain);

            }

            updateListview();

        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, including of cached text, marks the section for a fresh request
            // on the next launch.
            updatePref(CHEMOTHERAPY_PROTOCOLS_SECTION, "1");
        }
    }

    private void updateListview() {
        adapter = new ChemotherapyAdapter(ChemotherapyActivity.this, titleArray1);
        listChemotherapy.setAdapter(adapter);

    }
}
