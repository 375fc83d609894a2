/*
 * Binds Pojo_Calander events to Android's built-in two-line row. Each event's time goes in the
 * first line and its title in the second.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pojo.Pojo_Calander;

import java.util.ArrayList;

/**
 * One row per event: its time above its title.
 */
public class CalanderAdapter extends ArrayAdapter<Pojo_Calander> {

	public CalanderAdapter(Context context, ArrayList<Pojo_Calander> list) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row and puts the item's toString into text1.
		// Both lines are then overwritten with the event's own fields.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTime());
		((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getTitle());
		return view;
	}
}
