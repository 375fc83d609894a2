/*
 * Shows a detail screen for one named item, opens a stored file from a button, and loops a
 * cross-fade between two images. onCreate runs initComponents and addListener first, then reads
 * the "name" and "file" extras; the click handler reads the file field only when pressed, so it
 * sees the value set here. The two fade animations report back through onAnimationEnd. That method
 * adds up which fades have ended in val, and once both are done it restarts them with the two
 * images' roles swapped.
 */
package com.app.onconnect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class ArticlesDetail extends CustomActivity implements Animation.AnimationListener {

    TextView txtNewsTitle, txtContent, txtLink;
    Button btPDF;
    String name, id, file;
    private Animation animFadeIn, animFadeOut;
    private ImageView imageView, imageView1;
    /**
     * Progress of the current fade round: a finished fade-out adds 1 and a finished fade-in adds
     * 2, so a total of 3 means both have ended.
     */
    private int val;
    /**
     * True while imageView is the image fading out and imageView1 the one fading in; it flips on
     * each swap.
     */
    boolean mFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articles_detail);
        initComponents();
        addListener();
        setTitle(R.string.xtra_updates_old);
        // The launching intent must carry extras with "name" and "file" keys; the file name is
        // later joined to the storage folder when the button is pressed.
        Bundle bundle = getIntent().getExtras();
        name = (String) bundle.get("name");
        file = (String) bundle.get("file");
        txtNewsTitle.setText(name + " in Detail");
    }

    @Override
    public void initComponents() {
        txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtContent = (TextView) findViewById(R.id.txtContent);
        txtLink = (TextView) findViewById(R.id.txtLink);
        btPDF = (Button) findViewById(R.id.btSms);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animFadeIn.setAnimationListener(this);
        animFadeOut.setAnimationListener(this);

        imageView1.setVisibility(View.VISIBLE);
        // The first round fades imageView1 in while imageView fades out, matching the initial
        // mFlag value of true.
        imageView1.startAnimation(animFadeIn);
        imageView.startAnimation(animFadeOut);
    }

    @Override
    public void addListener() {
        btPDF.setVisibility(1);
        btPDF.setText("Open File");
        btPDF.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // The path joins the inherited dir folder and the file extra; from the next
                    // line on, the local File named file hides the String field.
                    String path = dir + "/" + file;
                    File file = new File(path);
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    // The extension comes from the name, e.g. "guide.pdf" gives "pdf" and so
                    // "application/pdf"; an unknown or missing extension gives a null type,
                    // replaced by the wildcard below.
                    String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                    String mimeType = myMime.getMimeTypeFromExtension(ext);
                    if (mimeType == null)
                        mimeType = "*/*";
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                    startActivity(newIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ArticlesDetail.this, "No Appropriate Client Available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // When a fade-out ends, the image that just faded out is hidden; mFlag tells which one
        // that was.
        if (animation == animFadeOut) {
            if (mFlag) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView1.setVisibility(View.GONE);
            }
            val += 1;
        }
        // When a fade-in ends, the image that faded in is kept visible.
        if (animation == animFadeIn) {
            if (mFlag) {
                imageView1.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            val += 2;
        }

        // both animations have finished: swap the two images
        if (val >= 3) {
            // With mFlag true, imageView faded out last round, so it is shown again and fades in
            // while imageView1 fades out; val is reset so the next round counts from 0.
            if (mFlag) {
                imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(animFadeIn);
                imageView1.startAnimation(animFadeOut);
                mFlag = false;
            } else {
                imageView1.setVisibility(View.VISIBLE);
                imageView1.startAnimation(animFadeIn);
                imageView.startAnimation(animFadeOut);
                mFlag = true;
            }
            val = 0;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
