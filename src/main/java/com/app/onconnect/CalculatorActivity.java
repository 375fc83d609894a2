/*
 * Computes body surface area from whole-number weight and height and shows it in a custom dialog,
 * next to a looping frame animation. The layout button reaches calculatResult through callCalc.
 * This class overrides the inherited logging, toast and alert helpers with its own tag and a short
 * toast.
 */
package com.app.onconnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class CalculatorActivity extends CustomActivity {

    EditText editWeight, editHeight;
    TextView textRisk, text_calc;
    int cholValFinal = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_calc);
        setTitle(R.string.cv_risk_calculator);
        otherUtils = new OtherUtils();
        initComponents();
    }

    @Override
    public void initComponents() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setBackgroundResource(R.drawable.animation_cal);
        // The background resource must be an animation-list drawable, or this cast fails.
        AnimationDrawable rocketAnimation = (AnimationDrawable) imageView.getBackground();
        rocketAnimation.start();
        editWeight = (EditText) findViewById(R.id.editWeight);
        editHeight = (EditText) findViewById(R.id.editHeight);

    }

    // body surface area: sqrt(weight * height / 3600)
    private void calculatResult() {

        String mWeight = editWeight.getText().toString().trim();
        String mHeight = editHeight.getText().toString().trim();

        // Weight is checked first; input that trims to empty shows a toast and computes nothing.
        if (mWeight.length() == 0) {
            preToast("Please enter weight");
        } else if (mHeight.length() == 0) {
            preToast("Please enter height");
        } else {
            // Integer.valueOf accepts whole numbers only; an entry like "70.5" throws
            // NumberFormatException, which nothing here catches.
            float mW = Integer.valueOf(mWeight);
            float mH = Integer.valueOf(mHeight);
            // This is the Mosteller form with weight in kg and height in cm: 70 and 170 give 11900
            // / 3600 ≈ 3.306, and its root is ≈ 1.818.
            double finalTotalVal = mW * mH / 3600.0F;
            deBug(finalTotalVal + "");
            finalTotalVal = Math.sqrt(finalTotalVal);
            // Rounds to two decimals in the default locale, so 1.818 shows as "1.82", and some
            // locales use a comma.
            String finalStr = String.format("%.2f", finalTotalVal);
            openDialog("Body Surface Area : " + finalStr, "");
        }
    }

    @Override
    public void addListener() {

    }

    /**
     * val goes to the score view and comments to the title view; calculatResult passes an empty
     * comment.
     */
    public void openDialog(String val, String comments) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_result);
        dialog.setTitle("Calculator");
        TextView text = (TextView) dialog.findViewById(R.id.textTitle);
        text.setText(comments);
        TextView textScrore = (TextView) dialog.findViewById(R.id.textScrore);
        textScrore.setText(val);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void deBug(String v) {
        Log.e("TAG -> ", v);
    }

    @Override
    public void preToast(String v) {
        Toast.makeText(getApplicationContext(), v, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void alertBox(String s) {
        new AlertDialog.Builder(this).setMessage(s).setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Its public signature with a single View parameter fits an XML android:onClick handler.
     */
    public void callCalc(View v) {
        calculatResult();
    }

}
