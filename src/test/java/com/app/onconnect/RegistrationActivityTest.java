package com.app.onconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @ClassRule
    public static StubServer server = new StubServer();

    @Test
    public void newUserRegistersWithCodeAndReachesMainScreen() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // The intent MainScreen started for an unregistered user is handed to the activity, so
        // registration runs as it does from launch.
        RegistrationActivity activity = open("stub-device-1", shadowOf(main).getNextStartedActivity());
        register(activity, "9876543210");
        EditText code = activity.findViewById(R.id.editTextEmp);
        // The code field and Verify button become visible only after the server answers, which
        // happens on the main looper.
        StubServer.await(() -> code.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.butVerify).getVisibility());
        // The printed line is "SMS 9876543210 <code>". split(" ") gives ["SMS", "9876543210",
        // "<code>"], so index 2 is the code.
        code.setText(server.lastLine("SMS 9876543210 ").split(" ")[2]);
        activity.findViewById(R.id.butVerify).performClick();
        assertMainScreenStarted(activity);
        String request = server.lastLine("REQUEST update_device {");
        assertTrue(request, request.contains("\"mobile\": \"9876543210\""));
        assertTrue(request, request.contains("\"registration_id\": \"com.app.onconnect:"));
    }

    @Test
    public void rejectsShortNumberNoNetworkUnknownNumberAndWrongCode() {
        RegistrationActivity activity = open("stub-device-1", null);
        register(activity, "98765");
        // No await here: a number shorter than 10 digits is rejected on the click itself, before
        // any request.
        assertEquals("Please enter 10 digit mobile number", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the activity report no connection. The saved NetworkInfo is
        // put back afterwards so the later requests can go out.
        shadowOf(cm).setActiveNetworkInfo(null);
        register(activity, "9876543210");
        assertEquals("No Internet Connection", alertMessage());
        shadowOf(cm).setActiveNetworkInfo(network);

        register(activity, "1234567890");
        // The toast comes only after the server reply, so the looper is pumped until it shows.
        StubServer.await(() -> "Oops, number is not registered".equals(ShadowToast.getTextOfLatestToast()));

        register(activity, "9876543210");
        EditText code = activity.findViewById(R.id.editTextEmp);
        StubServer.await(() -> code.getVisibility() == View.VISIBLE);
        // "0000" is a code the test expects the server to reject.
        code.setText("0000");
        activity.findViewById(R.id.butVerify).performClick();
        assertEquals("Invalid code, please try again", alertMessage());
        // Feeds a reply with status "0" straight to updateData. It must not start any screen.
        activity.updateData("{\"data\":{\"status\":\"0\"}}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changedDeviceIsStoredAndProvedByANewCodeBeforeMainScreenOpens() {
        // Number 9123456789 with device id "stub-device-2" is expected to be reported as
        // registered on another device, which leads to the confirm dialog.
        RegistrationActivity activity = open("stub-device-2", null);
        register(activity, "9123456789");
        StubServer.await(() -> alertMessage() != null);
        assertEquals("Have you changed your phone device?", alertMessage());
        // Confirming the dialog must send update_device_id_for_reg_user with the new device id and
        // number before a code is asked for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String request = server.lastLine("REQUEST update_device_id_for_reg_user ");
        assertTrue(request, request.contains("\"device_id\": \"stub-device-2\""));
        assertTrue(request, request.contains("\"mobile\": \"9123456789\""));
        EditText code = activity.findViewById(R.id.editTextEmp);
        StubServer.await(() -> code.getVisibility() == View.VISIBLE);
        // MainScreen must not open until the new code is verified.
        assertNull(shadowOf(activity).getNextStartedActivity());
        code.setText(server.lastLine("SMS 9123456789 ").split(" ")[2]);
        activity.findViewById(R.id.butVerify).performClick();
        assertMainScreenStarted(activity);
    }

    /**
     * The ANDROID_ID is written before the activity is built, so the activity sees this value from
     * its first lifecycle call. A null intent builds the activity with a default one.
     */
    private static RegistrationActivity open(String androidId, Intent intent) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private static void register(RegistrationActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.editTextNumber)).setText(number);
        activity.findViewById(R.id.butReg).performClick();
    }

    /**
     * Returns null both when no dialog exists and when the latest is a ProgressDialog, which is an
     * AlertDialog subclass. This way await(alertMessage() != null) waits past the loading spinner
     * to the real alert.
     */
    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Waits for the started screen, checks it is MainScreen, and checks that registration stored
     * "true" under Constants.IS_REGISTRATION.
     */
    private static void assertMainScreenStarted(RegistrationActivity activity) {
        StubServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constants.IS_REGISTRATION, null));
    }
}
