/*
 * Base activity for the app's screens. It offers shared helpers: a preference store, a progress
 * dialog, alert dialogs, up navigation in the action bar, and two AsyncTasks that hand a result
 * back to the hosting activity. onCreate must run first, because it creates the ProgressDialog and
 * sets the static preferences that the helpers use. Each task shows the progress dialog in
 * onPreExecute. In onPostExecute it reads a request code, casts the hosting activity to the
 * subclass for that code, and calls that subclass's update method with the result string.
 */
package com.app.onconnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.app.onconnect.chemotherapy.ChemotherapyActivity;
import com.app.onconnect.chemotherapy.ChemotherapySub1Activity;
import com.app.onconnect.chemotherapy.ChemotherapySub2Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Constants {

    /**
     * Created anew in onCreate for every activity instance.
     */
    public OtherUtils otherUtils;
    @SuppressWarnings("FieldCanBeLocal")
    private ProgressDialog progress;
    /**
     * Computed once per instance as the external storage root plus "/OnConnect"; subclasses build
     * local file paths under this folder.
     */
    public String dir = Environment.getExternalStorageDirectory().toString()
            + "/OnConnect";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otherUtils = new OtherUtils();
        progress = new ProgressDialog(this);
        // The preferences field is static, so every onCreate reassigns the same app-wide default
        // SharedPreferences that all instances share.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadView();
    }


    private void loadView() {
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }
    }

    /**
     * commit writes synchronously and returns after the value is stored; the editor used is kept
     * in the public editor field.
     */
    public void updatePref(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as "0", so callers cannot tell an absent value from a stored "0".
     */
    public String getPref(String key) {
        return preferences.getString(key, "0");
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until closeDialogBar is called.
     */
    public void startDialogBar() {
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false);
        progress.show();
    }

    public void startDialogBar(String val) {
        progress.setTitle("Loading");
        progress.setMessage(val);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Called from task and request callbacks when loading ends; dismissing a dialog that is not
     * showing has no effect.
     */
    public void closeDialogBar() {
        if (progress.isShowing() || progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Both setTitle overloads also turn on the up arrow, whose home click onOptionsItemSelected
     * turns into a back press.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void preToast(String val) {
        Toast.makeText(getApplicationContext(), val, Toast.LENGTH_LONG).show();
    }

    /**
     * Not cancelable, so only the "ok" button closes it; alertBoxFinish below does the same and
     * also finishes the activity.
     */
    public void alertBox(String s) {
        new AlertDialog.Builder(this).setMessage(s).setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void alertBoxFinish(String s) {
        new AlertDialog.Builder(this).setMessage(s).setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Expects one list in params[0]: index 1 is the request code, index 2 the device id and index
     * 3 the mobile number. Only code "1" is dispatched, and it casts the host to
     * RegistrationActivity, so that code must be run from that activity.
     */
    public class WebServiceCall1 extends AsyncTask<ArrayList<String>, String, String> implements
            Constants {

        private static final String TAG = "Registration";
        String currentVal = "";

        @SafeVarargs
        @Override
        protected final String doInBackground(ArrayList<String>... params) {

            // Set on the worker thread and read in onPostExecute; AsyncTask makes writes in
            // doInBackground visible to onPostExecute.
            currentVal = params[0].get(1);
            return getUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog closes before the code check, so it is dismissed for every code.
            closeDialogBar();
            if (currentVal.equals("1")) {
                Log.e(TAG, "Final Val ----->" + result);
                RegistrationActivity activity = (RegistrationActivity) BaseActivity.this;
                activity.startActivityUser(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startDialogBar();
        }
    }

    public String getUrl(ArrayList<String>[] params) {
        ArrayList<String> array = params[0];
        // Index 3 is passed as the mobile number and index 2 as the device id.
        return fetchJsonData(array.get(3), array.get(2));
    }

    /**
     * Builds a JSON object with "mobile_no" and "device_id", URL-encodes it in UTF-8 and wraps it
     * in brackets as a bulk_data query value; the method returns an empty string.
     */
    public String fetchJsonData(String mNumber, String mDevice) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_no", mNumber);
            jsonObject.put("device_id", mDevice);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            @SuppressWarnings("UnusedAssignment")
            String url = "https://www.appserver.example/onconnectapp/ws/set_password.php" + "?bulk_data=[" + URLEncoder.encode(jsonObject.toString(), "UTF-8") + "]";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * params[0] is a web service address that is only logged, and params[1] is the request code
     * that picks the receiving activity in onPostExecute.
     */
    public class WebDataDownload1 extends AsyncTask<String, String, String> implements Constants {

        String val = "1";

        @Override
        protected String doInBackground(String... params) {
            // The default "1" is replaced by the caller's code; a call with fewer than two
            // arguments throws here.
            val = params[1];
            deBug("WS : " + params[0]);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            deBug("Confirm web service response->> " + result);
            // Codes 1, 2, 8, 13 and 14 close the progress dialog here, but the other codes leave
            // it open; a code not listed, such as "15", calls nothing.
            if (val.equals("1")) {
                closeDialogBar();
                // Each branch casts the host activity, so a code must only be used from the
                // activity class it names, or a ClassCastException follows.
                MyRequestDetail activity = (MyRequestDetail) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("2")) {
                closeDialogBar();
                ChemotherapyActivity activity = (ChemotherapyActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("3")) {
                ChemotherapySub1Activity activity = (ChemotherapySub1Activity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("4")) {
                ChemotherapySub2Activity activity = (ChemotherapySub2Activity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("5")) {
                NewRequestActivity activity = (NewRequestActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("6")) {
                RegistrationActivity activity = (RegistrationActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("8")) {
                closeDialogBar();
                RegistrationActivity activity = (RegistrationActivity) BaseActivity.this;
                activity.updateResult(result);
            } else if (val.equals("7")) {
                ResourcesActivity activity = (ResourcesActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("10")) {
                VivitraActivity activity = (VivitraActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("9")) {
                ResihanceActivity activity = (ResihanceActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("11")) {
                PPTRequestActivity activity = (PPTRequestActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("12")) {
                PPTResActivity activity = (PPTResActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("13")) {
                closeDialogBar();
                LatestUpdateActivity activity = (LatestUpdateActivity) BaseActivity.this;
                activity.updateData(result);
            } else if (val.equals("14")) {
                closeDialogBar();
                BryxtaActivity activity = (BryxtaActivity) BaseActivity.this;
                activity.updateData(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startDialogBar();
        }

    }

    /**
     * Logs at error level under a fixed tag; some subclasses override it with their own tag.
     */
    public void deBug(String string) {
        Log.e("App-> ", string);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home id is what the up arrow turned on in setTitle sends.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public static SharedPreferences preferences;
    public SharedPreferences.Editor editor;

}
