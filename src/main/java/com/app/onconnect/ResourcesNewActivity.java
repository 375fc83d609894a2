/*
 * Shows a resources menu screen with a frame animation and routes button taps by view tag. Tags
 * "1" and "2" open PPTResActivity with that tag as an extra, and any other tag opens
 * MyCollectionActivity.
 */
package com.app.onconnect;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ResourcesNewActivity extends CustomActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources_new);
        setTitle("Resources");
        initComponents();
        addListener();
    }

    @Override
    public void initComponents() {

        // The background resource must be set before getBackground can be cast to
        // AnimationDrawable. start() then plays the frames of animation_res.
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Set the background resource with reference to animation
        // drawable added
        imageView.setBackgroundResource(R.drawable.animation_res);
        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable rocketAnimation = (AnimationDrawable) imageView.getBackground();
        rocketAnimation.start();
    }

    @Override
    public void addListener() {

    }

    /**
     * The tag is compared as a string, so only exactly "1" or "2" reach PPTResActivity. Every
     * other value falls through to the collection screen.
     */
    public void callButClick(View v) {
        String mTag = v.getTag().toString();

        Intent intent = new Intent(getApplicationContext(), PPTResActivity.class);
        if (mTag.equals("1")) {
            intent.putExtra("tag", "1");
            startActivity(intent);
        } else if (mTag.equals("2")) {
            intent.putExtra("tag", "2");
            startActivity(intent);

        } else {
            Intent intent2 = new Intent(getApplicationContext(),MyCollectionActivity.class);
            startActivity(intent2);
        }
    }
}
