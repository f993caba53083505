/*
 * Serves three offline tables (offline_feed, offline_doc_video, offline_question) through one
 * content provider. Each list URI maps to a whole table, and each item URI maps to the row whose
 * _id is its last path segment. onCreate builds the shared dbHelper, and every other entry point
 * opens its database from that helper, so they rely on the platform calling onCreate first. query,
 * update and delete share one switch shape: list URIs pass the caller's selection through, and
 * item URIs replace it with an _id filter. Writes that change rows call notifyChange on the
 * request URI, which tells cursors that query registered on that same URI to refresh.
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

public class ActivityFeedProvider extends ContentProvider {
    /**
     * Set only in onCreate. SQLiteOpenHelper opens the file lazily, so building the helper does no
     * disk work; the first getReadableDatabase or getWritableDatabase call opens the database.
     */
    public ActivityFeedDbHelper dbHelper;

    /**
     * Static, so all instances share it; it pairs each table with a list form and an item form,
     * and every switch below handles two cases per table.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * List and item codes for each table; in this class they are used only as switch labels on
     * match results, so they need only be distinct.
     */
    private static final int FEED_LIST = 100;
    private static final int FEED_ITEM = 101;
    private static final int DOC_VIDEO_LIST = 300;
    private static final int DOC_VIDEO_ITEM = 301;
    private static final int QUESTION_LIST = 500;
    private static final int QUESTION_ITEM = 501;


    static {
        // The feed's item pattern uses "*", so any text segment matches, while the other two
        // tables use "#" and match digits only; every item path is still read later as a numeric
        // id through ContentUris.parseId.
        uriMatcher.addURI("com.valmerix.gatecivilactivity_feed", "activity_feed_offline", FEED_LIST);
        uriMatcher.addURI("com.valmerix.gatecivilactivity_feed", "activity_feed_offline/*", FEED_ITEM);
        uriMatcher.addURI("com.valmerix.gatecivilactivity_feed", "timeline_doc_video", DOC_VIDEO_LIST);
        uriMatcher.addURI("com.valmerix.gatecivilactivity_feed", "timeline_doc_video/#", DOC_VIDEO_ITEM);
        uriMatcher.addURI("com.valmerix.gatecivilactivity_feed", "timeline_question", QUESTION_LIST);
        uriMatcher.addURI("com.valmerix.gatecivilactivity_feed", "timeline_question/#", QUESTION_ITEM);
    }

    /**
     * Returns true to report a successful start. Only the helper object is built here, with
     * database name saved_activity_feed.db and schema version 3, so any open failure surfaces on
     * the first query or write instead.
     */
    @Override
    public final boolean onCreate() {
        Log.e("appstart", " ActivityFeedDbHelper");
        dbHelper = new ActivityFeedDbHelper(getContext(), "saved_activity_feed.db", null, 3);
        return true;
    }

    /**
     * The database is opened before the URI is checked, so an unmatched URI still opens it before
     * the IllegalArgumentException is thrown.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor;

        switch (uriMatcher.match(uri)) {
            case FEED_LIST:
                cursor = db.query("offline_feed", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case FEED_ITEM:
                // For item URIs the caller's selection and selectionArgs are discarded:
                // activity_feed_offline/7 gives parseId 7, so the query runs "_id=?" with the
                // argument "7".
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = db.query("offline_feed", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DOC_VIDEO_LIST:
                cursor = db.query("offline_doc_video", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DOC_VIDEO_ITEM:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = db.query("offline_doc_video", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case QUESTION_LIST:
                cursor = db.query("offline_question", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case QUESTION_ITEM:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                cursor = db.query("offline_question", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Registers the cursor for change notifications on the exact request URI, so a later
        // notifyChange from insert, update or delete on that URI tells its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns a dir MIME type for list URIs and an item type for single-row URIs; unlike the other
     * entry points, an unknown URI raises IllegalStateException here rather than
     * IllegalArgumentException.
     */
    @Override
    public final String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case FEED_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivilactivity_feed/activity_feed_offline";
            case FEED_ITEM:
                return "vnd.android.cursor.item/com.valmerix.gatecivilactivity_feed/activity_feed_offline";
            case DOC_VIDEO_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivilactivity_feed/timeline_doc_video";
            case DOC_VIDEO_ITEM:
                return "vnd.android.cursor.item/com.valmerix.gatecivilactivity_feed/timeline_doc_video";
            case QUESTION_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivilactivity_feed/timeline_question";
            case QUESTION_ITEM:
                return "vnd.android.cursor.item/com.valmerix.gatecivilactivity_feed/timeline_question";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    /**
     * Only list URIs accept inserts. The table's data column must be present and non-null, because
     * ContentValues.getAsString returns null both for a missing key and for a null value.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Every branch either assigns the insert result or throws. SQLiteDatabase.insert itself
        // returns -1 when the row cannot be written, which the check after the switch tests for.
        long id = -1;
        switch (match) {
            case FEED_LIST:
                // Check data
                if (values.getAsString("feed_data") == null) {
                    throw new IllegalArgumentException("feed requires data");
                }
                id = db.insert("offline_feed", null, values);
                break;
            case DOC_VIDEO_LIST:
                // Check data
                if (values.getAsString("doc_video_data") == null) {
                    throw new IllegalArgumentException("timeline requires data");
                }
                id = db.insert("offline_doc_video", null, values);
                break;
            case QUESTION_LIST:
                // Check data
                if (values.getAsString("question_data") == null) {
                    throw new IllegalArgumentException("timeline requires data");
                }
                id = db.insert("offline_question", null, values);
                break;
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }

        // On failure the error is logged and null is returned with no change notification, so
        // callers must handle a null URI.
        if (id == -1) {
            Log.e("ActivityFeedProvider", "Failed to insert row for " + uri);
            return null;
        }

        // Notifies on the list URI, so observers of that list learn of the new row.
        getContext().getContentResolver().notifyChange(uri, null);

        // Appends the new row id to the list URI: row 12 in activity_feed_offline yields
        // activity_feed_offline/12, which matches FEED_ITEM.
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Routes each URI to its table's helper. Item URIs first have the caller's filter replaced by
     * an _id match on the parsed last segment, as in query.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case FEED_LIST:
                return updateFeed(uri, values, selection, selectionArgs);
            case FEED_ITEM:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateFeed(uri, values, selection, selectionArgs);
            case DOC_VIDEO_LIST:
                return updateDocVideo(uri, values, selection, selectionArgs);
            case DOC_VIDEO_ITEM:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateDocVideo(uri, values, selection, selectionArgs);
            case QUESTION_LIST:
                return updateQuestion(uri, values, selection, selectionArgs);
            case QUESTION_ITEM:
                selection = "_id=?";
                selectionArgs = new String[]{String.valueOf(ContentUris.parseId(uri))};
                return updateQuestion(uri, values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * On a list URI a null selection makes SQLiteDatabase.delete remove every row of the table.
     * Item URIs ignore the caller's filter and delete by _id.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        final int rowsDeleted;

        switch (match) {
            case FEED_LIST:
                rowsDeleted = db.delete("offline_feed", selection, selectionArgs);
                break;
            case FEED_ITEM:
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
                rowsDeleted = db.delete("offline_feed", selection, selectionArgs);
                break;
            case DOC_VIDEO_LIST:
                rowsDeleted = db.delete("offline_doc_video", selection, selectionArgs);
                break;
            case DOC_VIDEO_ITEM:
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
                rowsDeleted = db.delete("offline_doc_video", selection, selectionArgs);
                break;
            case QUESTION_LIST:
                rowsDeleted = db.delete("offline_question", selection, selectionArgs);
                break;
            case QUESTION_ITEM:
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(ContentUris.parseId(uri)) };
                rowsDeleted = db.delete("offline_question", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        // Notify content change listeners
        if (rowsDeleted != 0) {
            // Listeners hear of a delete only when at least one row was removed, so a delete that
            // matched nothing stays silent.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Receives a selection already fixed by update for both list and item URIs. feed_data may be
     * left out of values, but if present it must not be null. Notification goes to whichever URI
     * was passed in, item or list.
     */
    public final int updateFeed(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check data is not null.
        if(values.containsKey("feed_data")) {
            String data = values.getAsString("feed_data");
            if (data == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }
        // Checked after validation, so an empty values set returns 0 quietly instead of reaching
        // SQLiteDatabase.update, which rejects empty values.
        if(values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("offline_feed", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    /**
     * Same steps as updateFeed, applied to offline_doc_video and guarding doc_video_data.
     */
    public final int updateDocVideo(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check data is not null.
        if(values.containsKey("doc_video_data")) {
            String data = values.getAsString("doc_video_data");
            if (data == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }
        if(values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("offline_doc_video", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    /**
     * Same steps as updateFeed, applied to offline_question and guarding question_data.
     */
    public final int updateQuestion(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check data is not null.
        if(values.containsKey("question_data")) {
            String data = values.getAsString("question_data");
            if (data == null) {
                throw new IllegalArgumentException("offline feed requires data");
            }
        }
        if(values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("offline_question", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }
}
