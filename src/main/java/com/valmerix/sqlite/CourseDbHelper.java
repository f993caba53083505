/*
 * Creates the single courses table, where each row holds a course id, its text and a date, all as
 * TEXT beside an AUTOINCREMENT _id; file name and version come from the caller.
 */
package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind CourseProvider, with its one table, courses.
 */
public class CourseDbHelper extends SQLiteOpenHelper {

    public CourseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT, course_id TEXT, course_string TEXT, course_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade of any kind deletes every stored course before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS courses");
        onCreate(db);
    }
}
