/*
 * Robolectric tests of MainScreen's routing. With no registration flag set, launching it starts
 * RegistrationActivity and finishes the screen. Once the flag is "true", a freshly built screen
 * shows buttons tagged "1" to "10", and each click starts one section's activity in a fixed order.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.onconnect.chemotherapy.ChemotherapyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void newUserIsSentToRegistration() {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registeredUserGetsMenuOfEverySection() {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).create().get();
        // The flag is written through an instance that only ran onCreate. A second instance then
        // runs the full setup and is expected to show the menu instead of redirecting.
        activity.updatePref(Constants.IS_REGISTRATION, "true");
        activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        Class<?>[] expected = {LatestUpdateActivity.class, ConferenceUpdatesActivity.class,
                MyRequestActivity.class, ResourcesNewActivity.class, ResourcesActivity.class, VivitraActivity.class,
                ResihanceActivity.class, BryxtaActivity.class, ChemotherapyActivity.class, CalculatorActivity.class};
        for (int i = 0; i < expected.length; i++) {
            // Tags are 1-based: tag "1" maps to expected[0] (LatestUpdateActivity) and tag "10" to
            // expected[9] (CalculatorActivity). getNextStartedActivity removes the intent it
            // returns, so each round checks only the click just made.
            View button = activity.getWindow().getDecorView().findViewWithTag(String.valueOf(i + 1));
            assertTrue(button.performClick());
            assertEquals(expected[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
