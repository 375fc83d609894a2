/*
 * Robolectric tests for ConferenceUpdatesActivity's event list against StubServer's three events.
 * open builds the screen and waits until the CONFERENCE_CALENDAR_SECTION preference reads "0",
 * with "1" as the default when unset. shown returns the listed titles sorted, so assertions ignore
 * adapter order. Month and year are chosen in dialogs opened by two buttons, and the tests show
 * that a year pick takes effect only with the next month pick.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.ConstantCodes;
import com.pojo.Pojo_Calander;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConferenceCalendarTest {

    @ClassRule
    public static StubServer server = new StubServer();

    /**
     * A and B fall in the current month, and C falls in the month 60 days from today, as the tests
     * below assert.
     */
    private static final String A = "Stub conference A: Breast cancer symposium";
    private static final String B = "Stub conference B: Lung cancer workshop";
    private static final String C = "Stub conference C: Haematology meeting";

    @Test
    public void listsThisMonthsEvents() {
        assertEquals(Arrays.asList(A, B), shown(open()));
    }

    @Test
    public void yearPickTakesEffectWithNextMonthPicked() {
        ConferenceUpdatesActivity activity = open();
        // Sixty days always reaches a later month. From November 2 on, it also reaches the next
        // year, which is why the year is picked as well.
        LocalDate later = LocalDate.now().plusDays(60);
        // yearIndex turns the year into its item position in the year dialog.
        pick(activity, R.id.butCalYear, yearIndex(activity, later.getYear()));
        assertEquals(Arrays.asList(A, B), shown(activity));
        // Month items are 0-based, so a month value of 1 (January) is item 0.
        pick(activity, R.id.butCal, later.getMonthValue() - 1);
        assertEquals(Arrays.asList(C), shown(activity));
        // The same month one year earlier lists nothing, which shows the year choice does filter
        // once a month is picked.
        pick(activity, R.id.butCalYear, yearIndex(activity, later.getYear() - 1));
        pick(activity, R.id.butCal, later.getMonthValue() - 1);
        assertEquals(Collections.emptyList(), shown(activity));
    }

    @Test
    public void searchMatchesDescriptionsOfAnyMonth() {
        ConferenceUpdatesActivity activity = open();
        EditText search = activity.findViewById(R.id.editSearch);
        // Search ignores case and spans every month, not only the one on screen.
        search.setText("LUNG");
        assertEquals(Arrays.asList(B), shown(activity));
        search.setText("conference");
        assertEquals(Arrays.asList(A, B, C), shown(activity));
    }

    @Test
    public void replyThatFailsToParseIsFetchedAgainOnNextOpen() {
        // The injected event lacks the fields the parser needs. The next open fetches again and
        // lists the served events.
        open().updateData("{\"latest_date\":\"x\",\"data\":[{\"event_date\":\"2026-01-01\"}]}");
        assertEquals(Arrays.asList(A, B), shown(open()));
    }

    private static ConferenceUpdatesActivity open() {
        ConferenceUpdatesActivity activity = Robolectric.buildActivity(ConferenceUpdatesActivity.class).setup().get();
        StubServer.await(() -> "0".equals(activity.returnPref(ConstantCodes.CONFERENCE_CALENDAR_SECTION, "1")));
        return activity;
    }

    private static int yearIndex(ConferenceUpdatesActivity activity, int year) {
        // Returns the position of the year's label in year_array, which is the item to click in
        // the year dialog, or -1 when the year is not listed.
        return Arrays.asList(activity.getResources().getStringArray(R.array.year_array)).indexOf(String.valueOf(year));
    }

    /**
     * Opens the dialog behind the button and clicks the given item in the latest alert dialog.
     */
    private static void pick(ConferenceUpdatesActivity activity, int button, int item) {
        activity.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static List<String> shown(ConferenceUpdatesActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lstCalander)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Pojo_Calander) adapter.getItem(i)).getTitle());
        }
        Collections.sort(titles);
        return titles;
    }
}
