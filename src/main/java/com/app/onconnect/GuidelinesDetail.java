/*
 * Shows one guideline in detail, taking its title, HTML description, link and file name from the
 * launching intent's extras. onCreate calls initComponents and then addListener, and only after
 * that reads the extras. So the button is found, hidden and relabelled before its click handler is
 * attached. The click handler opens a file in a folder on external storage with whatever app is
 * registered for its MIME type.
 */
package com.app.onconnect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class GuidelinesDetail extends CustomActivity {
	TextView txtNewsTitle, txtContent;
	Button btPDF;
	TextView txtLink;
	String id;
	String file;
	/**
	 * Built once when the activity object is created: the external storage root plus "/Inditel".
	 * The file extra is appended to it to make the full path.
	 */
	String dir = Environment.getExternalStorageDirectory().toString() + "/Inditel";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.games_detail);
		initComponents();
		addListener();
		// The launching intent must carry extras. Each value is cast to String by key, so a
		// missing key gives null.
		id = (String) getIntent().getExtras().get("id");
		String title = (String) getIntent().getExtras().get("name");
		String description = (String) getIntent().getExtras().get("value");
		String url = (String) getIntent().getExtras().get("url");
		file = (String) getIntent().getExtras().get("file");
		txtNewsTitle.setText(title + " in Detail");
		txtContent.setText(Html.fromHtml(description));
		txtLink.setText(url);
		// Linkify scans the URL text and makes any web, email, phone or map pattern in it
		// tappable.
		Linkify.addLinks(txtLink, Linkify.ALL);
		btPDF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String fileName_d = dir + "/" + file;
					File file = new File(fileName_d);
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					// The extension comes from the file name alone, so "guide.pdf" gives "pdf" and
					// then the PDF MIME type. An unknown or missing extension makes type null, and
					// the wildcard below lets any viewer be offered.
					String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
					String type = mime.getMimeTypeFromExtension(ext);
					if (type == null)
						type = "*/*";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.fromFile(file);
					intent.setDataAndType(data, type);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GuidelinesDetail.this, "No Appropriate Client Available",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void initComponents() {
		txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
		txtContent = (TextView) findViewById(R.id.txtContent);
		txtLink = (TextView) findViewById(R.id.txtLink);
		// The file button reuses the layout's btSms view.
		btPDF = (Button)findViewById(R.id.btSms);
	}

	@Override
	public void addListener() {
		// INVISIBLE keeps the button's space in the layout while hiding it. Nothing shown here
		// makes it visible again.
		btPDF.setVisibility(View.INVISIBLE);
		btPDF.setText("Open File");
	}
}
