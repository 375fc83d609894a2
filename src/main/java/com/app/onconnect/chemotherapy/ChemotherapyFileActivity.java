/*
 * Before ArticlesDetail builds its screen, this rewrites the launching intent. The "name" extra
 * becomes the "title2" extra, and the "file" extra becomes the file of the chosen "final_array"
 * entry.
 */
package com.app.onconnect.chemotherapy;

import android.content.Intent;
import android.os.Bundle;

import com.app.onconnect.ArticlesDetail;
import com.app.onconnect.model.ChemotherapyModelMain;

import java.util.ArrayList;

/**
 * The protocol file screen: ArticlesDetail for the entry at "pos" in "final_array".
 */
public class ChemotherapyFileActivity extends ArticlesDetail {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ArrayList<ChemotherapyModelMain> finalArray = (ArrayList<ChemotherapyModelMain>) intent.getSerializableExtra("final_array");
		intent.putExtra("name", intent.getStringExtra("title2"));
		// A missing "pos" extra defaults to 0, so the first entry's file is used.
		intent.putExtra("file", finalArray.get(intent.getIntExtra("pos", 0)).getFile());
		// super.onCreate runs last so that ArticlesDetail finds the rewritten extras already in
		// place.
		super.onCreate(savedInstanceState);
	}
}
