/*
 * Lists recent updates and lets the user narrow them by title search or by a date filter. Tapping
 * a row opens it in NewsDetail. Data comes from a POST to a web service or from a copy cached in
 * preferences. manageResponse parses it into mailArray, one model per item with its date in the
 * model's file field, and into titleArray1 for titles. Both lists keep the same index order.
 * getNewsList rebuilds newsTitle and newsDescription from mailArray for each search or filter. The
 * click handler reads those two lists by row position, so they must line up with what the adapter
 * shows.
 */
package com.app.onconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.LatestUpdateAdapter;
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
import com.common.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestUpdateActivity extends CustomActivity {
    ListView listView;
    /**
     * newsTitle and newsDescription are parallel by index: the titles and descriptions behind the
     * rows currently on screen.
     */
    ArrayList<String> newsTitle = new ArrayList<String>();
    /**
     * The "Main" copies are filled only from the database path in getNewsList and are not cleared
     * there.
     */
    ArrayList<String> newsTitleMain = new ArrayList<String>();
    ArrayList<String> newsDescription = new ArrayList<String>();
    ArrayList<String> newsDescriptionMain = new ArrayList<String>();
    DBHelper dbHelper;
    EditText editSearch;
    Button butFilter;
    TextView txtTitle;
    /**
     * Parallel to mailArray. The title search matches on this list and then reads mailArray at the
     * same index.
     */
    private ArrayList<String> titleArray1 = new ArrayList<String>();
    private ArrayList<ChemotherapyModelMain> mailArray = new ArrayList<ChemotherapyModelMain>();
    /**
     * -1 means the filter dialog opens with no item preselected. It then keeps the last chosen
     * index.
     */
    private int posFilter = -1;
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_update);
        dbHelper = new DBHelper(this);
        initComponents();
        addListener();
        setTitle(R.string.xtra_updates_old);
        // The flag defaults to "1", which triggers a fetch. updateData sets it to "0" and caches
        // the body, so later visits parse the cache; a body that fails to parse sets it back.
        if (returnPref(ConstantCodes.LATEST_UPDATE_SECTION, "1").equals("1")) {
            callWebApi(ConstantCodes.LATEST_UPDATE);
        } else {
            // With no cached body, the default "" fails to parse. manageResponse then resets the
            // flag to "1", so the next visit fetches again.
            String result = preferences.getString("latest_section_data", "");
            manageResponse(result);
        }
    }

    private void callWebApi(String webUrl) {
        // A new Volley queue is made for every call. The POST carries an empty parameter map, and
        // a successful body goes through updateData.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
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
                closeDialogBar();
                // On failure the list stays as it was and the flag is not changed, so the next
                // visit retries the fetch.
                Log.e("TAG", "ERROR in ADD MEMBERRESPONSE LISTENER");
            }
        });
        int socketTimeout = 60000;
        // A 60-second socket timeout with 0 retries: each request is tried once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);
        queue.add(jsObjRequest);
    }

    public void updateData(String result) {
        // The flag is cleared and the raw body cached before parsing. A body that then fails to
        // parse is still cached, but manageResponse sets the flag back to "1".
        updatePref(ConstantCodes.LATEST_UPDATE_SECTION, "0");
        updatePref("latest_section_data", result);
        manageResponse(result);
    }

    private void manageResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // latest_date is required. Without it the whole parse fails, no rows are added and the
            // flag is reset.
            String latest_date = jsonObject.getString("latest_date");
            updatePref("latest_section_date", latest_date);
            JSONArray array = jsonObject.getJSONArray("data");
            // Only these two lists are emptied here; newsTitle and newsDescription are appended
            // to, in the same order.
            mailArray.clear();
            titleArray1.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject1 = array.getJSONObject(i);
                ChemotherapyModelMain model = new ChemotherapyModelMain();
                // The item's date text is stored in the model's file field. Every date filter in
                // getNewsList searches that field.
                model.setFile(jsonObject1.getString("date"));
                model.setTitle(jsonObject1.getString("title"));
                model.setDescription(jsonObject1.getString("description"));
                titleArray1.add(jsonObject1.getString("title"));
                mailArray.add(model);
                newsTitle.add(model.getTitle());
                newsDescription.add(model.getDescription());
            }
            updateListview();
        } catch (JSONException e) {
            e.printStackTrace();
            updatePref(ConstantCodes.LATEST_UPDATE_SECTION, "1");
        }
    }

    private void updateListview() {
        // The first list shown is the full titleArray1, in server order.
        LatestUpdateAdapter adapter = new LatestUpdateAdapter(this, titleArray1);
        listView.setAdapter(adapter);
    }

    @Override
    public void initComponents() {
        butFilter = (Button) findViewById(R.id.butFilter);
        // The button shows no label until a filter is chosen. It then shows the chosen filter's
        // label from filter_array.
        butFilter.setText("");
        butFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFilter();
            }
        });
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.animation_update);
        // The background must be an AnimationDrawable, which the animation_update resource
        // supplies; otherwise the cast fails.
        AnimationDrawable rocketAnimation = (AnimationDrawable) imageView.getBackground();
        rocketAnimation.start();
        editSearch = (EditText) findViewById(R.id.editSearch);
        listView = (ListView) findViewById(R.id.lstNews);
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search with the whole current text, so clearing the field
                // shows all titles again.
                callSearch(s.toString());
            }
        });
    }

    private void callFilter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Filter")
                .setSingleChoiceItems(R.array.filter_array, posFilter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        posFilter = item;
                        String[] sectionItemMasterData = getResources().getStringArray(R.array.filter_array);
                        String mYear = sectionItemMasterData[item];
                        butFilter.setText("");
                        butFilter.setText(mYear);
                        // The search text is empty and the chosen index is passed as a string.
                        // getNewsList treats "0" as this month, "1" as this month and the two
                        // before, and "2" as last year.
                        listView.setAdapter(new LatestUpdateAdapter(LatestUpdateActivity.this, getNewsList("", "" + posFilter)));

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void callSearch(String string) {
        // An empty filter code selects the title-search branch. An empty search string is
        // contained in every title, so all rows come back.
        listView.setAdapter(new LatestUpdateAdapter(LatestUpdateActivity.this, getNewsList(string, "")));


    }

    @Override
    public void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // send values
                Intent intent = new Intent(LatestUpdateActivity.this, NewsDetail.class);

                // position indexes newsTitle and newsDescription, which getNewsList fills in the
                // same order it returns the list the adapter shows.
                intent.putExtra("name", newsTitle.get(position).toString());
                intent.putExtra("value", newsDescription.get(position).toString());

                LatestUpdateActivity.this.startActivity(intent);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper's database connection, which was opened in onCreate.
        dbHelper.close();
    }

    private ArrayList<String> getNewsList(String mSearch, String e) {
        // check condition where list is already populated....
        if (newsTitle.size() == 0) {
            Cursor cursor = dbHelper.getNews(mSearch);
            cursor.moveToLast();

            startManagingCursor(cursor);
            if (cursor.getCount() > 0) {
                while (cursor.isBeforeFirst() == false) {
                    newsTitle.add(cursor.getString(0));
                    newsTitleMain.add(cursor.getString(0));
                    newsDescription.add(cursor.getString(1));
                    newsDescriptionMain.add(cursor.getString(1));
                    cursor.moveToPrevious();
                }
            }
        }
        // Whatever was loaded above, the shown lists are rebuilt from mailArray on every call, by
        // filter or by search.
        newsTitle.clear();
        newsDescription.clear();
        // A non-empty filter code selects a date filter, and the search text is ignored. An empty
        // code means title search.
        if (!e.equals("")) {
            Calendar calander = Calendar.getInstance();
            // Calendar months are zero-based, so January is 0; each month string below adds 1.
            int Month = calander.get(Calendar.MONTH);
            int YEAR = calander.get(Calendar.YEAR);
            if (e.equals("0")) {
                // The zero-based month is made 1-based and zero-padded, so May becomes "05", and the
                // entry matches if its date text contains "YEAR-05".
                String mVal = "" + YEAR + "-" + (Month + 1 < 10 ? "0" + (Month + 1) : "" + (Month + 1));
                for (int i = 0; i < mailArray.size(); i++) {
                    if (mailArray.get(i).getFile().toLowerCase(Locale.US).contains(mVal)) {
                        newsTitle.add(mailArray.get(i).getTitle());
                        newsDescription.add(mailArray.get(i).getDescription());
                    }
                }
            }
            if (e.equals("1")) {
                // Builds three month strings, the current one and those after stepping the
                // calendar back one and two months, each from its own date's year and 1-based
                // month. An entry matching any of them is kept.
                String mVal = "" + YEAR + "-" + (Month + 1 < 10 ? "0" + (Month + 1) : "" + (Month + 1));
                // Calendar.add rolls the year. In February the three strings are YEAR-02, YEAR-01
                // and the previous year's "-12".
                Calendar c = new GregorianCalendar();
                c.setTime(new Date());
                SimpleDateFormat sdf = new SimpleDateFormat("MM yyyy", Locale.getDefault());
                // These prints only write the months being checked to standard output; they do not
                // affect the result.
                System.out.println(sdf.format(c.getTime()));
                c.add(Calendar.MONTH, -1);
                Month = c.get(Calendar.MONTH);
                String mVal1 = "" + c.get(Calendar.YEAR) + "-" + (Month + 1 < 10 ? "0" + (Month + 1) : "" + (Month + 1));
                System.out.println(sdf.format(c.getTime()));
                c.add(Calendar.MONTH, -1);
                System.out.println(sdf.format(c.getTime()));
                Month = c.get(Calendar.MONTH);
                String mVal2 = "" + c.get(Calendar.YEAR) + "-" + (Month + 1 < 10 ? "0" + (Month + 1) : "" + (Month + 1));
                for (int i = 0; i < mailArray.size(); i++) {
                    if (mailArray.get(i).getFile().toLowerCase(Locale.US).contains(mVal)
                            || mailArray.get(i).getFile().toLowerCase(Locale.US).contains(mVal1)
                            || mailArray.get(i).getFile().toLowerCase(Locale.US).contains(mVal2)) {
                        newsTitle.add(mailArray.get(i).getTitle());
                        newsDescription.add(mailArray.get(i).getDescription());
                    }
                }
            }
            if (e.equals("2")) {
                // Keeps any entry whose date text contains the previous year's number anywhere,
                // compared as plain text.
                String mVal = String.valueOf(YEAR - 1);
                for (int i = 0; i < mailArray.size(); i++) {
                    if (mailArray.get(i).getFile().toLowerCase(Locale.US).contains(mVal)) {
                        newsTitle.add(mailArray.get(i).getTitle());
                        newsDescription.add(mailArray.get(i).getDescription());
                    }
                }


            }
        } else {
            for (int i = 0; i < titleArray1.size(); i++) {
                // A case-insensitive substring match. Because titleArray1 and mailArray share
                // indexes, i picks the matching model.
                if (titleArray1.get(i).toLowerCase(Locale.US).contains(mSearch.toLowerCase(Locale.US))) {
                    newsTitle.add(mailArray.get(i).getTitle());
                    newsDescription.add(mailArray.get(i).getDescription());
                }
            }


        }
        // The field itself is returned, so the adapter shares this list and the next call clears
        // and refills it.
        return newsTitle;

    }


}
