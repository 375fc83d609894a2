/*
 * Robolectric tests for three detail screens that are driven only by intent extras. QuizDetail
 * sends the chosen answer by SMS, GuidelinesDetail renders HTML text and a link, and
 * ArticlesDetail opens a PDF from external storage. start packs alternating key/value strings into
 * an intent and builds the screen from it. Each title is shown with " in Detail" appended.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.SmsManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

    @Test
    public void quizSendsChosenAnswerBySms() {
        Activity quiz = start(QuizDetail.class, "quiz", "Stub quiz", "a", "Answer A", "b", "Answer B",
                "c", "Answer C", "d", "Answer D", "smsno", "9876543210");
        assertEquals("Stub quiz in Detail", text(quiz, R.id.txtNewsTitle));
        assertEquals("Answer B", text(quiz, R.id.radio2));
        // With no answer chosen, the click is still handled but no SMS is sent.
        assertTrue(quiz.findViewById(R.id.btSms).performClick());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        quiz.findViewById(R.id.radio2).performClick();
        assertTrue(quiz.findViewById(R.id.btSms).performClick());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9876543210", sms.getDestinationAddress());
        // The message is a fixed prefix followed by the letter of the chosen option: B for radio2.
        assertEquals("STORAX B", sms.getText());
        assertEquals("Answer Submitted..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guidelineShowsTitleHtmlTextAndLink() {
        Activity guideline = start(GuidelinesDetail.class, "id", "7", "name", "Stub guideline",
                "value", "<p>Dose <b>daily</b></p>", "url", "https://www.server.example/g/7", "file", "g7.pdf");
        assertEquals("Stub guideline in Detail", text(guideline, R.id.txtNewsTitle));
        // Tags are rendered rather than shown. trim drops the line breaks the paragraph leaves
        // around the text.
        assertEquals("Dose daily", text(guideline, R.id.txtContent).trim());
        TextView link = guideline.findViewById(R.id.txtLink);
        assertEquals("https://www.server.example/g/7", link.getText().toString());
        // One URLSpan on the text means the address is a live link.
        assertEquals(1, link.getUrls().length);
    }

    @Test
    public void articleShowsNameAndOpensFile() {
        // ArticlesDetail cross-fades forever: paused frames end setup() but stall later messages
        ShadowChoreographer.setPaused(true);
        Activity article = start(ArticlesDetail.class, "name", "Stub article", "file", "article.pdf");
        assertEquals("Stub article in Detail", text(article, R.id.txtNewsTitle));
        // On this screen btSms opens the file with an ACTION_VIEW intent.
        assertTrue(article.findViewById(R.id.btSms).performClick());
        Intent view = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is expected under an OnConnect folder of external storage, named by the "file"
        // extra.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/OnConnect/article.pdf")),
                view.getData());
    }

    private static Activity start(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in key/value pairs, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
