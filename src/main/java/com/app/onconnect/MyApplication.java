/*
 * At process start, makes sure the app's seven SQLite tables exist by passing CREATE TABLE
 * statements to DBHelper, then closes the helper. IF NOT EXISTS leaves tables already on the
 * device untouched. So editing a column list here does not change an installed database.
 */
package com.app.onconnect;

import android.app.Application;

import com.common.DBHelper;

public class MyApplication extends Application {
	public static String  database_path="";
	@Override
	public void onCreate() {

		super.onCreate();
		// Writes a plain marker to standard output and nothing else.
		System.out.println("in my applicaation");
		// DBHelper.onCreate makes no tables; each screen reads its table's columns by index in
		// this order.
		DBHelper dbHelper = new DBHelper(this);
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblEbook
				+ " (code TEXT, title TEXT, description TEXT, url TEXT, create_date TEXT, ebook_date TEXT, id TEXT)");
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblEvents
				+ " (event_date TEXT, description TEXT, create_date TEXT)");
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblNews
				+ " (title TEXT, description TEXT, create_date TEXT, news_date TEXT)");
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblSMS + " (smsno TEXT, create_date TEXT)");
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblQuiz
				+ " (quiz TEXT, a TEXT, b TEXT, c TEXT, d TEXT, smsno TEXT, create_date TEXT)");
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblArticles
				+ " (title TEXT, file TEXT, create_date TEXT)");
		dbHelper.createTable("CREATE TABLE IF NOT EXISTS " + DBHelper.TblGuidelines
				+ " (title TEXT, description TEXT, url TEXT, file TEXT, create_date TEXT)");
		// The helper is only needed for table creation here; activities such as
		// LatestUpdateActivity open their own DBHelper.
		dbHelper.close();
	}
}
