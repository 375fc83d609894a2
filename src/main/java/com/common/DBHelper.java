/*
 * Wraps one SQLite database file and opens it for writing in the constructor, keeping it in the db
 * field that every method uses. The onCreate and onUpgrade callbacks are empty, so tables and
 * columns exist only once callers run createTable or AddColumn. Each Insert method maps its
 * arguments onto a ContentValues row for one table. Each get*Last method reads that table's
 * create_date from its last returned row and gives "0" when the table is empty. Cursor-returning
 * getters hand back open cursors that the caller must close.
 */
package com.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "mydb.db";
    public static String TblSMS = "TblSMS", TblNews = "TblNews", TblQuiz = "TblQuiz", TblArticles = "TblArticles", TblEbook = "TblEbook",
            TblEvents = "TblEvents", TblGuidelines = "TblGuidelines";
    SQLiteDatabase db;
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade when an older
     * database is opened.
     */
    private static int version = 1;
    Context context;

    /**
     * Opening the database here means db is ready before any other method runs, and a failure to
     * open surfaces from the constructor.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, version);
        this.context = context;
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The row id that insert returns, or -1 on failure, is discarded.
     */
    public void InsertIntoSMS(String smsno, String create_date) {

        ContentValues cv = new ContentValues();
        cv.put("smsno", smsno);
        cv.put("create_date", create_date);
        db.insert(TblSMS, null, cv);
    }

    /**
     * Falls back to the built-in number when TblSMS has no rows; otherwise it returns the last row
     * of an unordered select.
     */
    public String getSMSNo() {
        String smsNo = "5550123456";
        String sqlite = "select smsno from " + TblSMS;
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            System.out.println("smsno " + cursor.getString(0));
            smsNo = cursor.getString(0);
        }
        cursor.close();
        return smsNo;
    }

    /**
     * Yields "0" for an empty table, which callers can use as a starting value.
     */
    public String getSMSLast() {
        String date = "0";
        String sqlite = "select create_date from " + TblSMS;
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    public void InsertIntoNews(String title, String description, String create_date, String news_date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("description", description);
        contentValues.put("create_date", create_date);
        contentValues.put("news_date", news_date);
        db.insert(TblNews, null, contentValues);
    }


    /**
     * Returns every news row sorted ascending by news_date; the caller must close the cursor.
     */
    public Cursor getNews(String title) {
        return db.query(TblNews, null, null, null, null, null, "news_date");
    }

    public String getNewsLast() {
        String date = "0";
        // Sorting ascending makes moveToLast land on the highest create_date, as SQLite compares
        // the stored values.
        String sqlite = "select create_date from " + TblNews + " order by create_date";
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    public void InsertIntoArticles(String title, String file, String create_date) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("file", file);
        cv.put("create_date", create_date);
        db.insert(TblArticles, null, cv);

    }

    public Cursor getArticles() {
        String sqlite = "select * from " + TblArticles + " order by create_date";
        Cursor rs = db.rawQuery(sqlite, null);
        return rs;
    }

    public String getArticlesLast() {
        String date = "0";
        // Unlike the other get*Last queries, this one has no ORDER BY, so the last row is
        // whichever the query returns last.
        String sqlite = "select create_date from " + TblArticles;
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    /**
     * The news_date argument is stored in the ebook_date column, the column that getEbook sorts
     * on.
     */
    public void InsertIntoEbook(String code, String title, String description,
                                String url, String create_date, String news_date, String id) {
        ContentValues cv = new ContentValues();
        cv.put("code", code);
        cv.put("title", title);
        cv.put("description", description);
        cv.put("url", url);
        cv.put("create_date", create_date);
        cv.put("ebook_date", news_date);
        cv.put("id", id);
        db.insert(TblEbook, null, cv);
    }

    public Cursor getEbook() {
        String sqlite = "select * from " + TblEbook + " order by ebook_date";
        Cursor rs = db.rawQuery(sqlite, null);
        return rs;
    }

    public String getEbooksLast() {

        String date = "0";
        String sqlite = "select create_date from " + TblEbook + " order by create_date";
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    public void InsertIntoEvents(String event_date, String description, String create_date) {
        ContentValues cv = new ContentValues();
        cv.put("event_date", event_date);
        cv.put("description", description);
        cv.put("create_date", create_date);
        db.insert(TblEvents, null, cv);
    }

    public Cursor getEvents() {
        String sqlite = "select * from " + TblEvents + " order by event_date";
        Cursor rs = db.rawQuery(sqlite, null);
        return rs;
    }

    /**
     * strftime formats event_date as year-month, so month must be zero-padded to match, for
     * example "03" and not "3". A row whose event_date strftime cannot parse gives NULL and never
     * matches.
     */
    public Cursor getEventsByDate(String month, String year) {
        Cursor rs = db.rawQuery("select * from " + TblEvents + " WHERE strftime('%Y-%m', `event_date`) = ? ",
                new String[]{year + "-" + month});
        return rs;
    }

    /**
     * Wrapping the text in % gives a substring match. SQLite's LIKE ignores ASCII case, and any %
     * or _ inside query also acts as a wildcard.
     */
    public Cursor getSearchdata(String query) {
        Cursor rs = db.rawQuery("select * from " + TblEvents + " WHERE description  like ?",
                new String[]{"%" + query + "%"});
        return rs;
    }

    public String getEventsLast() {
        String date = "0";
        String sqlite = "select create_date from " + TblEvents + " order by create_date";
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    public void InsertIntoGuidelines(String title, String description, String url, String file, String create_date) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("description", description);
        cv.put("url", url);
        cv.put("file", file);
        cv.put("create_date", create_date);
        db.insert(TblGuidelines, null, cv);
    }

    public Cursor getGuidelines() {
        Cursor rs = db.rawQuery("select * from " + TblGuidelines + " order by create_date", null);
        return rs;
    }

    public String getGuidelinesLast() {
        String date = "0";
        String sqlite = "select create_date from " + TblGuidelines + " order by create_date";
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }

    /**
     * Prints the row id that insert returns, or -1 when the insert fails.
     */
    public void InsertIntoQuiz(String quiz, String a, String b, String c, String d, String smsno, String create_date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("quiz", quiz);
        contentValues.put("a", a);
        contentValues.put("b", b);
        contentValues.put("c", c);
        contentValues.put("d", d);
        contentValues.put("smsno", smsno);
        contentValues.put("create_date", create_date);
        long status = db.insert(TblQuiz, null, contentValues);
        System.out.println("insert " + status);
    }

    public Cursor getQuiz() {
        // No ordering is requested, so rows come back in whatever order SQLite returns them.
        return db.query(TblQuiz, null, null, null, null, null, null);
    }

    public String getQuizLast() {
        String date = "0";
        String sqlite = "select create_date from " + TblQuiz + " order by create_date";
        Cursor cursor = db.rawQuery(sqlite, null);
        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            date = cursor.getString(0);
        }
        cursor.close();
        return date;
    }


    // Adds the column only when the table does not have it yet
    public void AddColumn(String Table, String Column, String type) {
        Cursor cmd = db.rawQuery("PRAGMA table_info(" + Table + ")", null);
        String add_column = "ALTER TABLE " + Table + "  ADD COLUMN " + Column + " " + type;
        boolean flag_add_colunmn = true;
        if (cmd.moveToFirst()) {
            do {
                // Compares names without regard to case, as SQLite does for identifiers, so
                // "Title" counts as present when "title" exists.
                if (cmd.getString(1).toString().equalsIgnoreCase(Column)) {
                    flag_add_colunmn = false;
                    break;
                }
            }
            while (cmd.moveToNext());
        }
        if (flag_add_colunmn) {
            createTable(add_column);
        }
    }

    /**
     * Runs any single SQL statement through execSQL, not only CREATE; AddColumn uses it to issue
     * ALTER TABLE.
     */
    public void createTable(String sql) {
        db.execSQL(sql);
    }


    /**
     * Passing a null where clause deletes every row while leaving the table and its columns in
     * place.
     */
    public void deleteAllRecordsOfTable(String tableName) {
        db.delete(tableName, null, null);
    }
}
