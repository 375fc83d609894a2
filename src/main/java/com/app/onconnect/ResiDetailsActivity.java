package com.app.onconnect;

import android.os.Bundle;

/**
 * The item screen of the product lists: ArticlesDetail with the item's title as its name.
 */
public class ResiDetailsActivity extends ArticlesDetail {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("name", getIntent().getStringExtra("title"));
		super.onCreate(savedInstanceState);
	}
}
