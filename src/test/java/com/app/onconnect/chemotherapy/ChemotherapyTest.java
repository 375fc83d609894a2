/*
 * Walks the chemotherapy chain from ChemotherapyActivity's category list through
 * ChemotherapySub1Activity and ChemotherapySub2Activity to ChemotherapyFileActivity. Each step
 * clicks a row of listChemotherapy and builds the next screen from the intent that click started.
 * At each level it checks the listed titles. It also checks the category description, that another
 * category's sub-sections are cached in default shared preferences, that the protocol files were
 * downloaded, and that the file screen's button views the saved PDF.
 */
package com.app.onconnect.chemotherapy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.app.onconnect.R;
import com.app.onconnect.StubServer;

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
public class ChemotherapyTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void protocolChainFromCategoriesDownToFile() throws Exception {
        Activity categories = Robolectric.buildActivity(ChemotherapyActivity.class).setup().get();
        assertEquals(Arrays.asList("Stub category Breast", "Stub category Lung"), listed(categories));

        Activity subs = next(categories, 0, ChemotherapySub1Activity.class);
        assertEquals(Arrays.asList("Stub sub Breast adjuvant", "Stub sub Breast metastatic"), listed(subs));
        assertEquals("Breast cancer protocols.", text(subs, R.id.textDes));
        // Only the Breast row was opened, yet the cached sub-section data under the key ending in
        // "2" must already include a Lung entry.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("chemotherapy_protocols_sub_section_data2", "").contains("Stub sub Lung SCLC"));

        Activity entries = next(subs, 0, ChemotherapySub2Activity.class);
        assertEquals(Arrays.asList("Stub protocol AC-T", "Stub protocol TCH"), listed(entries));
        StubServer.assertDownloaded("uploads/protocols", "protocol_101_act.pdf");
        StubServer.assertDownloaded("uploads/protocols", "protocol_101_tch.pdf");

        // ArticlesDetail cross-fades forever: paused frames end setup() but stall later messages
        ShadowChoreographer.setPaused(true);
        // Position 1 is "Stub protocol TCH", so the file screen must show that title and view
        // protocol_101_tch.pdf.
        Activity file = next(entries, 1, ChemotherapyFileActivity.class);
        assertEquals("Stub protocol TCH in Detail", text(file, R.id.txtNewsTitle));
        assertTrue(file.findViewById(R.id.btSms).performClick());
        Intent view = shadowOf(file).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved("protocol_101_tch.pdf")), view.getData());
    }

    /**
     * Clicks the row at position, checks that the started intent targets target, and builds that
     * screen from the same intent, so extras such as the category pass along the chain.
     */
    private static Activity next(Activity list, int position, Class<? extends Activity> target) {
        ((ListView) list.findViewById(R.id.listChemotherapy)).performItemClick(null, position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    private static List<String> listed(Activity activity) {
        return StubServer.listed(activity.findViewById(R.id.listChemotherapy));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File saved(String file) {
        return new File(Environment.getExternalStorageDirectory() + "/OnConnect/" + file);
    }
}
