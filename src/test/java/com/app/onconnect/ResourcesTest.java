/*
 * Tests the resources menu, ResourcesNewActivity, whose buttons tagged "1" and "2" open
 * PPTResActivity collections of PPT and PDF files, and whose button tagged "3" opens
 * MyCollectionActivity of articles. The PPT case checks the listed titles, the saved files, the
 * search filter and the detail screen, whose button must view the saved file. The PDF case checks
 * that a file already saved is skipped while the rest download. The articles case checks the
 * extras of a row click, and that a stored reply whose item lacks fields gives way to the served
 * data on the next opening.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void pptCollectionListsSearchesDownloadsAndOpensFile() throws Exception {
        PPTResActivity activity = collection("1");
        ListView list = activity.findViewById(R.id.lstRes);
        assertEquals(Arrays.asList("Stub PPT slides one", "Stub PPT slides two"), StubServer.listed(list));
        StubServer.assertDownloaded("uploads/ppt", "ppt_slides_1.ppt");
        StubServer.assertDownloaded("uploads/ppt", "ppt_slides_2.ppt");

        ((EditText) activity.findViewById(R.id.editSearch)).setText("TWO");
        assertEquals(Arrays.asList("Stub PPT slides two"), StubServer.listed(list));
        // After filtering, position 0 is the only remaining row, "slides two", so the detail
        // screen must show that item.
        list.performItemClick(null, 0, 0);
        // ArticlesDetail cross-fades forever: paused frames end setup() but stall later messages
        ShadowChoreographer.setPaused(true);
        ResourcesDetailsActivity detail = Robolectric.buildActivity(ResourcesDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Stub PPT slides two in Detail",
                ((TextView) detail.findViewById(R.id.txtNewsTitle)).getText().toString());
        // The btSms button is expected to start an ACTION_VIEW intent whose data is the file URI
        // of the copy saved under OnConnect/.
        assertTrue(detail.findViewById(R.id.btSms).performClick());
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved("ppt_slides_2.ppt")), view.getData());
    }

    @Test
    public void pdfAndArticleCollectionsFromMenu() throws Exception {
        // mkdirs must return true, so the OnConnect folder must not exist yet when this test
        // starts. The empty placeholder then stands in for the first handbook.
        assertTrue(saved("pdf_handbook_1.pdf").getParentFile().mkdirs());
        assertTrue(saved("pdf_handbook_1.pdf").createNewFile()); // saved before: skipped, the rest still download
        PPTResActivity pdf = collection("2");
        assertEquals(Arrays.asList("Stub PDF handbook one", "Stub PDF handbook two"),
                StubServer.listed(pdf.findViewById(R.id.lstRes)));
        // Only the second handbook is compared, because the first path holds the empty
        // placeholder.
        StubServer.assertDownloaded("uploads/pdf", "pdf_handbook_2.pdf");

        Intent intent = fromMenu("3");
        assertEquals(MyCollectionActivity.class.getName(), intent.getComponent().getClassName());
        MyCollectionActivity articles = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        ListView list = articles.findViewById(R.id.lstNews);
        assertEquals(Arrays.asList("Stub article one", "Stub article two", "Stub article three"), StubServer.listed(list));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(articles).getNextStartedActivity();
        assertEquals(MyRequestDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("Stub article one", next.getStringExtra("name"));
        // The article row's "value" extra carries the text sent to MyRequestDetail, next to its
        // title under "name".
        assertEquals("Trastuzumab biosimilars: a review.", next.getStringExtra("value"));

        // Stores a reply whose only item has just a title. A fresh instance built from the same
        // intent must still list the three served articles.
        articles.updateData("{\"latest_date\":\"x\",\"data\":[{\"title\":\"no code\"}]}");
        ListView again = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get().findViewById(R.id.lstNews);
        assertEquals(Arrays.asList("Stub article one", "Stub article two", "Stub article three"), StubServer.listed(again));
    }

    /**
     * Builds the menu, clicks the button with the given tag, and returns the intent it started.
     */
    private static Intent fromMenu(String tag) {
        ResourcesNewActivity menu = Robolectric.buildActivity(ResourcesNewActivity.class).setup().get();
        assertTrue(menu.getWindow().getDecorView().findViewWithTag(tag).performClick());
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Opens a menu collection and checks that it starts PPTResActivity before building that screen
     * from the intent.
     */
    private static PPTResActivity collection(String tag) {
        Intent intent = fromMenu(tag);
        assertEquals(PPTResActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PPTResActivity.class, intent).setup().get();
    }

    private static File saved(String file) {
        return new File(Environment.getExternalStorageDirectory() + "/OnConnect/" + file);
    }
}
