/*
 * Robolectric tests for CalculatorActivity's body surface area. Valid weight and height open a
 * dialog with the result, while an empty or blank field only raises a toast. calculate builds a
 * fresh activity for each call, fills both fields and clicks the button found by its text.
 */
package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    @Test
    public void weightAndHeightGiveBodySurfaceArea() {
        calculate("70", "175");
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.textScrore);
        // A weight of 70 and a height of 175 are shown as 1.84, two decimals after a fixed label.
        assertEquals("Body Surface Area : 1.84", result.getText().toString());
    }

    @Test
    public void emptyWeightOrHeightIsRejected() {
        calculate("", "175");
        assertEquals("Please enter weight", ShadowToast.getTextOfLatestToast());
        // A height made only of a space is rejected in the same way as an empty one.
        calculate("70", " ");
        assertEquals("Please enter height", ShadowToast.getTextOfLatestToast());
        // Neither rejected input opened a result dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static void calculate(String weight, String height) {
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editWeight)).setText(weight);
        ((EditText) activity.findViewById(R.id.editHeight)).setText(height);
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively by containment, and the first match
        // is taken.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Calculate", View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only when a click listener handled the click.
        assertTrue(buttons.get(0).performClick());
    }
}
