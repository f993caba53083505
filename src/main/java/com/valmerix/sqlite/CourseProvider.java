/*
 * Keeps offline course records in a courses table and exposes them through a list URI and an item
 * URI keyed by course_id. Inserts require course_id, course_string and course_date, and return a
 * URI ending in the new course_id. Updates reject those columns only when they are present with
 * null values. Item lookups, updates and deletes parse the last path segment as a long and compare
 * its decimal text with course_id. Changes that affect rows notify observers of the request URI,
 * and query registers each cursor on that URI.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class CourseProvider extends ContentProvider {
    /**
     * Set in onCreate with schema version 4; the helper opens the file on first use, not at
     * construction.
     */
    public CourseDbHelper dbHelper;

    /**
     * The item pattern uses "*", so any segment text matches, but every item path then reads that
     * segment with ContentUris.parseId.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int COURSE_LIST = 100;
    private static final int COURSE_ITEM = 101;

    static {
        uriMatcher.addURI("com.valmerix.gatecivil", "courses", COURSE_LIST);
        uriMatcher.addURI("com.valmerix.gatecivil", "courses/*", COURSE_ITEM);
    }

    @Override
    public final boolean onCreate() {
        Log.e("appstart", " CourseDbHelper");
        dbHelper = new CourseDbHelper(getContext(), "offline_courses.db", null, 4);
        return true;
    }

    /**
     * COURSE_ITEM ignores the caller's filter: courses/042 parses to 42 and queries "course_id=?"
     * with "42", so the comparison uses the number's plain decimal text.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor;

        switch (uriMatcher.match(uri)) {
            case COURSE_LIST:
                cursor = db.query("courses", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COURSE_ITEM:
                selection = "course_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = db.query("courses", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match){
            case COURSE_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivil/courses";
            case COURSE_ITEM:
                return "vnd.android.cursor.item/com.valmerix.gatecivil/courses";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    /**
     * All three required columns are checked before getWritableDatabase is called, so a rejected
     * insert never opens the database; getAsString treats a missing key and a null value alike.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != COURSE_LIST) {
            throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }

        // Check id
        String courseId = values.getAsString("course_id");
        if(courseId == null) {
            throw new IllegalArgumentException("Course requires a course id");
        }
        // Check data
        String courseData = values.getAsString("course_string");
        if(courseData == null) {
            throw new IllegalArgumentException("Course requires data string");
        }
        // Check date
        String date = values.getAsString("course_date");
        if(date == null) {
            throw new IllegalArgumentException("Course requires a date");
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = db.insert("courses", null, values);

        // -1 is SQLiteDatabase.insert's failure result; in that case null is returned and no
        // notification is sent.
        if(id == -1){
            Log.e("CourseProvider", "Failed to insert row for " + uri);
            return null;
        }

        getContext().getContentResolver().notifyChange(uri, null);

        // The appended value is course_id, which COURSE_ITEM URIs match on.
        return Uri.withAppendedPath(uri, courseId);
    }

    /**
     * Item URIs replace the filter with course_id matched against the parsed number, as in query.
     * List URIs keep the caller's filter, and a null selection updates every row.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case COURSE_LIST:
                return updateCourse(uri, values, selection, selectionArgs);
            case COURSE_ITEM:
                selection = "course_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateCourse(uri, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Uses the same routing as update. On the list URI a null selection clears the whole courses
     * table, and listeners hear of it only when a row was removed.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        final int rowsDeleted;
        switch (match) {
            case COURSE_LIST:
                rowsDeleted = db.delete("courses", selection, selectionArgs);
                break;
            case COURSE_ITEM:
                selection = "course_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
                rowsDeleted = db.delete("courses", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        // Notify content change listeners
        if(rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Any of the three columns may be omitted, but if present none may be null. Empty values
     * return 0 before the database is opened, since SQLiteDatabase.update rejects them.
     */
    public final int updateCourse(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check data is not null.
        if(values.containsKey("course_id")) {
            String courseId = values.getAsString("course_id");
            if (courseId == null) {
                throw new IllegalArgumentException("Course requires a course id");
            }
        }
        if(values.containsKey("course_string")) {
            String courseData = values.getAsString("course_string");
            if (courseData == null) {
                throw new IllegalArgumentException("Course requires data string");
            }
        }
        if(values.containsKey("course_date")) {
            String date = values.getAsString("course_date");
            if (date == null) {
                throw new IllegalArgumentException("Course requires a date");
            }
        }
        if(values.size() == 0) {
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("courses", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }
}
