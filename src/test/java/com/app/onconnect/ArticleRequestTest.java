/*
 * Robolectric tests for the request screens opened from MyRequestActivity's menu: the collection
 * list with its mail dialog, the new-article form and the presentation form. Each test clicks a
 * menu button found by its tag ("1" collection, "2" new article, "3" presentation) and then drives
 * the opened screen by setting EditText values and clicking. Outgoing requests are checked against
 * server.lastLine, and the expected lines list their JSON keys alphabetically. Validation is
 * checked through the latest toast.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleRequestTest {

    /**
     * One StubServer for the whole class. The collection counts and article texts asserted below
     * come from its replies.
     */
    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * Field ids of the new-article form, in the order fill assigns values to them.
     */
    private static final int[] NEW_FIELDS = {R.id.edittextName, R.id.edittextEmail, R.id.edittextTypeArticle,
            R.id.edittextJournalName, R.id.edittextAuthorName, R.id.edittextPublish, R.id.edittextHospital,
            R.id.edittextCity, R.id.edittextState};
    /**
     * Field ids of the presentation form, matched by index to the values in
     * pptFormIsSentUnderItsOwnKeys.
     */
    private static final int[] PPT_FIELDS = {R.id.edittextName, R.id.edittextEmail, R.id.edittextPresentation,
            R.id.edittextInstitute, R.id.edittextTarget_Audience, R.id.edittextTime};

    @Test
    public void collectionItemIsRequestedByMail() {
        MyRequestActivity menu = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
        // The collection list is filled asynchronously, so the adapter is awaited before the rows
        // are counted.
        menu.getWindow().getDecorView().findViewWithTag("1").performClick();
        ListView list = menu.findViewById(R.id.lstNews);
        StubServer.await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Stub article two", adapter.getItem(1));

        // Clicking item 1, the second article, with a null view still fires the list's click
        // listener. The intent it starts is replayed into a fresh MyRequestDetail.
        list.performItemClick(null, 1, 1);
        ShadowChoreographer.setPaused(true); // the detail's endless cross-fade would otherwise never let idle() end
        MyRequestDetail detail = Robolectric.buildActivity(MyRequestDetail.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("Bevacizumab in colorectal cancer.",
                ((TextView) detail.findViewById(R.id.txtContent)).getText().toString());
        // Only name and email are entered in the dialog, so mobile_no is sent as an empty string.
        Dialog dialog = openMailDialog(detail);
        ((EditText) dialog.findViewById(R.id.name)).setText("Dr A");
        ((EditText) dialog.findViewById(R.id.username)).setText("a@example.com");
        dialog.findViewById(R.id.but1).performClick();
        // The request for item 1 carries article_id "32", and the dialog's fields are sent under
        // name and email.
        assertEquals("REQUEST request_from_collection {\"article_id\": \"32\", \"email\": \"a@example.com\", "
                + "\"mobile_no\": \"\", \"name\": \"Dr A\"}", server.lastLine("REQUEST request_from_collection"));
        // String.valueOf turns the dialog's CharSequence message into a String for the comparison.
        // The check is retried through StubServer.await until the reply's success alert appears.
        StubServer.await(() -> {
            // A paused Choreographer runs frames, which clear layout barriers, only as the clock moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "Mail Sent Successfully".equals(
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        });
    }

    @Test
    public void badReplyListsOnlyItsOwnRowsAndIsFetchedAgainOnNextTap() {
        MyRequestActivity menu = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
        View collection = menu.getWindow().getDecorView().findViewWithTag("1");
        collection.performClick();
        ListView list = menu.findViewById(R.id.lstNews);
        // Three served rows are listed before a reply is injected by hand.
        assertEquals(3, StubServer.listed(list).size());
        // The injected reply holds one complete row and one row with only a title. After this
        // call, position 0 is the complete row, so its description is the one passed on.
        menu.updateData("{\"latest_date\":\"x\",\"data\":[{\"code\":\"ART-034\",\"title\":\"Stub article four\","
                + "\"description\":\"New text.\",\"url\":\"\",\"id\":\"34\"},{\"title\":\"no code\"}]}");
        list.performItemClick(null, 0, 0);
        // A list click passes the row's description as the "value" extra.
        assertEquals("New text.", shadowOf(menu).getNextStartedActivity().getStringExtra("value"));
        // Tapping the collection button again fetches anew, bringing back the three served rows
        // instead of the injected reply.
        collection.performClick();
        StubServer.await(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void newArticleFormIsSent() {
        // Tag "2" opens NewRequestActivity, and start checks the class of the started screen.
        Activity form = start(NewRequestActivity.class, "2");
        fill(form, NEW_FIELDS, "Dr A", "a@example.com", "Title X", "Journal Y", "Author Z", "2024", "City Hospital",
                "Pune", "Maharashtra");
        submit(form, R.id.edittextState);
        // The lookup includes the first key because both forms post to new_article_request. The
        // value typed into edittextTypeArticle goes out as article_title.
        assertEquals("REQUEST new_article_request {\"article_title\": \"Title X\", \"author_name\": \"Author Z\", "
                + "\"city\": \"Pune\", \"email_id\": \"a@example.com\", \"hospital\": \"City Hospital\", "
                + "\"journal_name\": \"Journal Y\", \"name\": \"Dr A\", \"publish_year\": \"2024\", "
                + "\"state\": \"Maharashtra\"}", server.lastLine("REQUEST new_article_request {\"article_title\""));
    }

    @Test
    public void pptFormIsSentUnderItsOwnKeys() {
        // Tag "3" opens PPTRequestActivity. It posts to the same endpoint as the new-article form,
        // under keys such as dr_name and presentation_title.
        Activity form = start(PPTRequestActivity.class, "3");
        fill(form, PPT_FIELDS, "Dr B", "b@example.com", "Slides X", "Institute Y", "Nurses", "30 min");
        submit(form, R.id.edittextTime);
        assertEquals("REQUEST new_article_request {\"dr_name\": \"Dr B\", \"email_id\": \"b@example.com\", "
                + "\"institute\": \"Institute Y\", \"presentation_title\": \"Slides X\", "
                + "\"target_audience\": \"Nurses\", \"time_limit\": \"30 min\"}",
                server.lastLine("REQUEST new_article_request {\"dr_name\""));
    }

    @Test
    public void formsAndMailDialogToastTheFirstMissingOrBadField() {
        // The ids are listed in the order the form checks them. An email of "x" is enough to move
        // on to the article-title message. Author name and publish year stay empty throughout, yet
        // hospital is reported right after journal.
        expectToasts(start(NewRequestActivity.class, "2"), R.id.edittextState,
                new int[] {R.id.edittextName, R.id.edittextEmail, R.id.edittextTypeArticle, R.id.edittextJournalName,
                        R.id.edittextHospital, R.id.edittextCity, R.id.edittextState},
                "Please enter name", "Please enter emial", "Please enter article title", "Please enter journal",
                "Please enter hospital", "Please enter city", "Please enter state");
        // The audience is checked before the institute, and an empty institute field is reported
        // with the journal message.
        expectToasts(start(PPTRequestActivity.class, "3"), R.id.edittextTime,
                new int[] {R.id.edittextName, R.id.edittextEmail, R.id.edittextPresentation,
                        R.id.edittextTarget_Audience, R.id.edittextInstitute, R.id.edittextTime},
                "Please enter name", "Please enter emial", "Please enter Presentation title",
                "Please enter mAudience", "Please enter journal", "Please enter Time");

        // The detail screen is built straight from a hand-made intent carrying id, name, value,
        // url and my_id extras, with no list click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRequestDetail.class)
                .putExtra("id", "ART-031").putExtra("name", "Stub article one").putExtra("value", "text")
                .putExtra("url", "").putExtra("my_id", "31");
        // Paused for the same reason as in collectionItemIsRequestedByMail.
        ShadowChoreographer.setPaused(true);
        Dialog dialog = openMailDialog(Robolectric.buildActivity(MyRequestDetail.class, intent).setup().get());
        // The three steps are: empty name, then a name with an empty email, then an email that
        // fails the format check. Each step expects its own toast.
        String[][] steps = {{"", "", "Please Enter name"}, {"Dr A", "", "Please Enter email "},
                {"Dr A", "not-an-email", "Please check your email "}};
        for (String[] step : steps) {
            ((EditText) dialog.findViewById(R.id.name)).setText(step[0]);
            ((EditText) dialog.findViewById(R.id.username)).setText(step[1]);
            dialog.findViewById(R.id.but1).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // No step passes validation, so the dialog is still open after three sends.
        assertTrue(dialog.isShowing());
    }

    /**
     * Going through the real menu also tests the mapping from tag to screen. The assertion fails
     * early if the tag opens another class.
     */
    private static <T extends Activity> T start(Class<T> type, String tag) {
        MyRequestActivity menu = Robolectric.buildActivity(MyRequestActivity.class).setup().get();
        menu.getWindow().getDecorView().findViewWithTag(tag).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The dialog opened by btMail is taken as the latest one, so no other dialog may open between
     * the click and the lookup.
     */
    private static Dialog openMailDialog(MyRequestDetail detail) {
        detail.findViewById(R.id.btMail).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Values are paired with fields by index. Extra values are ignored, and fewer values than
     * fields fails.
     */
    private static void fill(Activity form, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
    }

    /**
     * The submit control is found by position, as the last child of the container holding the
     * given field. That field must therefore share a parent with the button.
     */
    private static void submit(Activity form, int lastField) {
        ViewGroup fields = (ViewGroup) form.findViewById(lastField).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
    }

    /**
     * At step i the form is submitted with required fields 0 to i-1 holding "x", and toasts[i]
     * must be the latest toast. For example, at i = 2 only name and email are filled, and the
     * article-title message is expected.
     */
    private static void expectToasts(Activity form, int lastField, int[] required, String... toasts) {
        for (int i = 0; i < required.length; i++) {
            submit(form, lastField);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(required[i])).setText("x");
        }
    }
}
