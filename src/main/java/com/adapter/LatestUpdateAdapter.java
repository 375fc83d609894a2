/*
 * Shows each update string as one row of Android's built-in single-line layout, with the string as
 * its text.
 */
package com.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One list row per string.
 */
public class LatestUpdateAdapter extends ArrayAdapter<String> {

	public LatestUpdateAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
