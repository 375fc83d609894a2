package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ConstantCodes;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {

    /**
     * One server process per test class: it is started before the first test and destroyed after
     * the last one.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void vivitraListsDownloadsReadsCacheOnSecondOpenAndOpensDetail() throws Exception {
        VivitraActivity vivitra = Robolectric.buildActivity(VivitraActivity.class).setup().get();
        assertEquals(Arrays.asList("Stub Vivitra leaflet", "Stub Vivitra dosing"), listed(vivitra));
        StubServer.assertDownloaded("uploads/vivitra", "vivitra_leaflet.pdf");
        StubServer.assertDownloaded("uploads/vivitra", "vivitra_dosing.pdf");

        // The cached reply under VIVITRA_SECTION + "_data" is edited so that "Stub Vivitra"
        // becomes "Cached Vivitra". If the next opening shows "Cached ..." titles, the list came
        // from the cache and not the server. commit() writes synchronously, so the new screen
        // reads the edited value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String key = ConstantCodes.VIVITRA_SECTION + "_data";
        prefs.edit().putString(key, prefs.getString(key, "").replace("Stub Vivitra", "Cached Vivitra")).commit();
        VivitraActivity again = Robolectric.buildActivity(VivitraActivity.class).setup().get();
        assertEquals(Arrays.asList("Cached Vivitra leaflet", "Cached Vivitra dosing"), listed(again));
        // The first instance is still used here. Position 1 is the dosing row, whose title is
        // expected in the detail screen.
        assertEquals("Stub Vivitra dosing in Detail", openItem(vivitra, 1, ResourcesDetailsActivity.class));
    }

    @Test
    public void bryxtaListsDownloadsAndOpensResiDetail() throws Exception {
        BryxtaActivity bryxta = Robolectric.buildActivity(BryxtaActivity.class).setup().get();
        assertEquals(Arrays.asList("Stub Bryxta leaflet", "Stub Bryxta dosing"), listed(bryxta));
        StubServer.assertDownloaded("uploads/bryxta", "bryxta_leaflet.pdf");
        StubServer.assertDownloaded("uploads/bryxta", "bryxta_dosing.pdf");
        // Bryxta rows open ResiDetailsActivity, while Vivitra rows open ResourcesDetailsActivity.
        assertEquals("Stub Bryxta leaflet in Detail", openItem(bryxta, 0, ResiDetailsActivity.class));
    }

    @Test
    public void bryxtaReplyThatFailsToParseIsFetchedAgainOnNextOpen() throws Exception {
        BryxtaActivity bryxta = Robolectric.buildActivity(BryxtaActivity.class).setup().get();
        listed(bryxta);
        // Stores a reply that has only latest_date and no item data. The next opening is expected
        // to ignore it and show the served titles again.
        bryxta.updateData("{\"latest_date\":\"x\"}");
        BryxtaActivity again = Robolectric.buildActivity(BryxtaActivity.class).setup().get();
        assertEquals(Arrays.asList("Stub Bryxta leaflet", "Stub Bryxta dosing"), listed(again));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileSavedBeforeIsSkippedAndLaterFilesStillDownload() throws Exception {
        // Each row holds four values: the screen class, its folder under uploads/, a file to
        // create beforehand, and a later file that must still be downloaded.
        Object[][] screens = {{ResourcesActivity.class, "resources", "resource_guide_1.pdf", "resource_guide_2.pdf"},
                {VivitraActivity.class, "vivitra", "vivitra_leaflet.pdf", "vivitra_dosing.pdf"},
                {ResihanceActivity.class, "resihance", "resihance_leaflet.pdf", "resihance_dosing.pdf"},
                {BryxtaActivity.class, "bryxta", "bryxta_leaflet.pdf", "bryxta_dosing.pdf"}};
        for (Object[] screen : screens) {
            File saved = new File(Environment.getExternalStorageDirectory() + "/OnConnect/" + screen[2]);
            saved.getParentFile().mkdirs();
            // The assertion requires the empty file to be newly made, so it is the empty
            // placeholder that sits at the first file's path when the screen opens. Only the
            // second file is compared with the served copy.
            assertTrue(saved.createNewFile());
            listed(Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get());
            StubServer.assertDownloaded("uploads/" + screen[1], (String) screen[3]);
        }
    }

    /**
     * Clicks the row at position and checks that the started intent targets target. It then builds
     * that activity from the intent and returns its txtNewsTitle text, for example "Stub Vivitra
     * dosing in Detail" for position 1.
     */
    private static String openItem(Activity list, int position, Class<? extends Activity> target) {
        ((ListView) list.findViewById(R.id.lstRes)).performItemClick(null, position, position);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        // ArticlesDetail cross-fades forever: paused frames end setup() but stall later messages
        ShadowChoreographer.setPaused(true);
        Activity detail = Robolectric.buildActivity(target, next).setup().get();
        return ((TextView) detail.findViewById(R.id.txtNewsTitle)).getText().toString();
    }

    /**
     * Waits until the adapter has at least one row. An empty list therefore fails on the await
     * timeout rather than returning an empty list.
     */
    private static List<String> listed(Activity activity) {
        return StubServer.listed(activity.findViewById(R.id.lstRes));
    }
}
