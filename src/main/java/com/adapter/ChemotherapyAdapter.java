/*
 * Shows each string of the list as one row of Android's built-in single-line layout, using the
 * string itself as the row text.
 */
package com.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One list row per string.
 */
public class ChemotherapyAdapter extends ArrayAdapter<String> {

	public ChemotherapyAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
