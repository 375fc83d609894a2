/*
 * Robolectric tests for LatestUpdateActivity's list of update titles, its search, its date filter
 * and the NewsDetail screen it opens. The first test uses StubServer's three updates. The others
 * seed default SharedPreferences with the section flag "0" and a stored reply of five updates
 * dated relative to today, which the activity lists from storage. shown keeps adapter order, so
 * every assertion also checks the order.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ConstantCodes;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LatestUpdateTest {

    @ClassRule
    public static StubServer server = new StubServer();

    private static final LocalDate TODAY = LocalDate.now();
    /**
     * Dates relative to today keep the filter tests valid on any run day. They pair by index with
     * TITLES.
     */
    private static final LocalDate[] DATES = {TODAY, TODAY.minusMonths(1), TODAY.minusMonths(2),
            TODAY.minusMonths(3), TODAY.minusYears(1)};
    private static final String[] TITLES = {"Update today", "Update one month ago", "Update two months ago",
            "Update three months ago", "Update one year ago"};

    @Test
    public void listsUpdatesCachesThemAndOpensDetail() {
        LatestUpdateActivity activity = Robolectric.buildActivity(LatestUpdateActivity.class).setup().get();
        // Waits until the LATEST_UPDATE_SECTION preference reads "0", with "1" as the default when
        // unset.
        StubServer.await(() -> "0".equals(activity.returnPref(ConstantCodes.LATEST_UPDATE_SECTION, "1")));
        List<String> titles = Arrays.asList("Stub update today", "Stub update 40 days ago", "Stub update last year");
        assertEquals(titles, shown(activity));
        // A second activity built after the first lists the same titles.
        assertEquals(titles, shown(Robolectric.buildActivity(LatestUpdateActivity.class).setup().get()));

        ((ListView) activity.findViewById(R.id.lstNews)).performItemClick(null, 1, 1);
        ShadowChoreographer.setPaused(true); // the detail's endless cross-fade would otherwise never let idle() end
        // Item 1 is the update from 40 days ago, and its started intent is replayed into
        // NewsDetail.
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        assertEquals("Stub update 40 days ago in Detail",
                ((TextView) detail.findViewById(R.id.txtNewsTitle)).getText().toString());
        // The description HTML reaches the WebView as load data, unchanged.
        assertEquals("<p>Quarterly review of treatment outcomes.</p>",
                shadowOf((WebView) detail.findViewById(R.id.mWebView)).getLastLoadData().data);
    }

    @Test
    public void cachedOpenListsCacheAndSearchMatchesTitles() throws JSONException {
        LatestUpdateActivity activity = openCached();
        assertEquals(Arrays.asList(TITLES), shown(activity));
        ((EditText) activity.findViewById(R.id.editSearch)).setText("MONTHS");
        // "MONTHS" matches "two months" and "three months" but not "one month ago", so the search
        // ignores case.
        assertEquals(Arrays.asList(TITLES[2], TITLES[3]), shown(activity));

        ((ListView) activity.findViewById(R.id.lstNews)).performItemClick(null, 1, 1);
        // Positions refer to the filtered list: item 1 is now TITLES[3]. Its title and description
        // travel as the "name" and "value" extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TITLES[3], intent.getStringExtra("name"));
        assertEquals("<p>" + DATES[3] + "</p>", intent.getStringExtra("value"));
    }

    @Test
    public void filterKeepsThisMonthLastThreeMonthsOrLastYear() throws JSONException {
        LatestUpdateActivity activity = openCached();
        // Each filter pick starts from the full list. Item 0 keeps this month. Item 1 keeps today
        // plus the two months before, so the update from three months ago drops out.
        assertEquals(Arrays.asList(TITLES[0]), filter(activity, 0));
        assertEquals(Arrays.asList(TITLES[0], TITLES[1], TITLES[2]), filter(activity, 1));
        // Last year means the previous calendar year, so the expected set depends on the run date.
        // In January the updates one to three months old also fall in it, in February those two
        // and three months old, in March the three-month one. From April on, only the year-old
        // update does.
        List<String> lastYear = new ArrayList<>();
        for (int i = 0; i < DATES.length; i++) {
            if (DATES[i].getYear() == TODAY.getYear() - 1) {
                lastYear.add(TITLES[i]);
            }
        }
        assertEquals(lastYear, filter(activity, 2));
    }

    private static LatestUpdateActivity openCached() throws JSONException {
        // Each seeded description holds its own date, so the "value" extra shows which row was
        // opened.
        JSONArray data = new JSONArray();
        for (int i = 0; i < DATES.length; i++) {
            data.put(new JSONObject().put("date", DATES[i].toString()).put("title", TITLES[i])
                    .put("description", "<p>" + DATES[i] + "</p>"));
        }
        // Writes the "0" flag and the stored reply under "latest_section_data" before the activity
        // is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ConstantCodes.LATEST_UPDATE_SECTION, "0")
                .putString("latest_section_data", new JSONObject().put("latest_date", "x").put("data", data).toString())
                .commit();
        return Robolectric.buildActivity(LatestUpdateActivity.class).setup().get();
    }

    private static List<String> filter(LatestUpdateActivity activity, int item) {
        // Opens the filter dialog, clicks the item at the given index and returns the resulting
        // titles.
        activity.findViewById(R.id.butFilter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shown(activity);
    }

    private static List<String> shown(LatestUpdateActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lstNews)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }
}
