/*
 * Shows a four-option question from intent extras and sends the chosen letter by SMS to the number
 * in the "smsno" extra. onCreate fills the texts only after initComponents has bound the views and
 * the button handler. The handler turns the checked radio button's position in the group into a
 * letter appended to a fixed prefix.
 */
package com.app.onconnect;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class QuizDetail extends CustomActivity {
    TextView txtNewsTitle;
    RadioGroup rg1;
    RadioButton r1, r2, r3, r4;
    Button btnSms;
    /**
     * Set in onCreate after the click handler is attached, and read only when the button is
     * clicked.
     */
    String smsNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quiz_detail);
        initComponents();
        addListener();

        // Relies on initComponents having assigned the view fields first, or these calls would hit
        // null references.
        txtNewsTitle.setText(getIntent().getExtras().getString("quiz") + " in Detail");
        r1.setText(getIntent().getExtras().getString("a"));
        r2.setText(getIntent().getExtras().getString("b"));
        r3.setText(getIntent().getExtras().getString("c"));
        r4.setText(getIntent().getExtras().getString("d"));
        smsNo = getIntent().getExtras().getString("smsno");
    }

    @Override
    public void initComponents() {
        txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
        rg1 = (RadioGroup) findViewById(R.id.radioGroup1);
        r1 = (RadioButton) findViewById(R.id.radio1);
        r2 = (RadioButton) findViewById(R.id.radio2);
        r3 = (RadioButton) findViewById(R.id.radio3);
        r4 = (RadioButton) findViewById(R.id.radio4);
        btnSms = (Button) findViewById(R.id.btSms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, the id is -1, findViewById returns null and indexOfChild
                // gives -1, which falls to the default case. Otherwise the index follows child
                // order, so the third child gives "C".
                int s = rg1.indexOfChild(findViewById(rg1.getCheckedRadioButtonId()));
                String send = "STORAX ";
                switch (s) {
                    case 0:
                        send = send + "A";
                        break;
                    case 1:
                        send = send + "B";
                        break;
                    case 2:
                        send = send + "C";
                        break;
                    case 3:
                        send = send + "D";
                        break;
                    default:
                        Toast.makeText(QuizDetail.this, "Please select an answer", Toast.LENGTH_SHORT).show();
                        return;
                }
                sendSMS(smsNo, send);
                Toast.makeText(QuizDetail.this, "Answer Submitted..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void addListener() {

    }

    /**
     * The sent-intent is an empty PendingIntent and no delivery intent is given, so the caller's
     * "Answer Submitted" toast appears without waiting for any send result.
     */
    private void sendSMS(String phoneNumber, String message) {
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, pi, null);
    }
}
