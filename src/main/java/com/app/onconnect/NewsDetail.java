/*
 * Shows a news item's title and its HTML body in a WebView, and loops a cross-fade between two
 * images. onCreate removes every backslash from the body before loading it, initComponents starts
 * the first pair of fades, and onAnimationEnd restarts them with the images swapped once both
 * fades have finished, using val and mFlag to track the cycle.
 */
package com.app.onconnect;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class NewsDetail extends CustomActivity implements Animation.AnimationListener {

	TextView txtNewsTitle, txtContent, txtLink;
	private Animation animFadeIn, animFadeOut;
	private ImageView imageView, imageView1;
	/**
	 * Gets 1 when a fade-out ends and 2 when a fade-in ends, so it reaches 3 only after both fades
	 * of a cycle are done.
	 */
	private int val;
	boolean mFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		initComponents();
		addListener();
		setTitle(R.string.xtra_updates_old);

		String name = (String) getIntent().getExtras().get("name");
		// Calling toString() on the raw extra means a missing value throws, whereas a missing name
		// just shows as "null in Detail".
		String value = getIntent().getExtras().get("value").toString();
		// Removes every backslash, so <a href=\"x\"> becomes <a href="x">; backslashes meant as
		// text are dropped too.
		value = value.replace("\\", "");
		txtNewsTitle.setText(name + " in Detail");
		WebView webView = (WebView) findViewById(R.id.mWebView);

		webView.getSettings().setJavaScriptEnabled(true);
		// loadData takes the HTML itself rather than a URL, and scripts in it run because
		// JavaScript was enabled above.
		webView.loadData(value, "text/html; charset=utf-8", "UTF-8");

	}

	@Override
	public void initComponents() {
		txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtLink = (TextView) findViewById(R.id.txtLink);

		imageView = (ImageView) findViewById(R.id.imageView);
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
		animFadeIn.setAnimationListener(this);
		animFadeOut.setAnimationListener(this);

		imageView1.setVisibility(View.VISIBLE);
		imageView1.startAnimation(animFadeIn);
		imageView.startAnimation(animFadeOut);

	}

	@Override
	public void addListener() {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animFadeOut) {
			if (mFlag) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView1.setVisibility(View.GONE);
			}
			val++;
		}
		if (animation == animFadeIn) {
			if (mFlag) {
				imageView1.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			val += 2;
		}

		// both fades finished: swap the images and start again
		if (val >= 3) {
			// With mFlag false the roles are reversed: imageView1 went GONE after its fade-out and
			// imageView was shown after its fade-in, and this branch swaps them back and sets
			// mFlag to true again.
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
