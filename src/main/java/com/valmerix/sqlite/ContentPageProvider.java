/*
 * Stores offline pages, discussion lists and question lists in one SQLite database and exposes
 * them through content URIs. Rows are picked by a text key, or, for content only, also by numeric
 * _id. query, update and delete each switch on the matched code: list URIs pass the caller's
 * selection through, and keyed URIs replace it with an equality test on the key column, bound from
 * the last path segment. insert accepts only list URIs and requires both the key and data columns
 * before writing. Updates and deletes that change rows notify observers of the request URI
 * (updateQuestionList also needs a non-null context), and query registers each cursor on that same
 * URI.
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

/**
 * Content provider over three offline tables: offline_content, offline_discuss_list and
 * offline_question_list. The single-row URIs here carry a text key (content_id, list_name or
 * post_id) in the last path segment and match it as a string; a content URI that ends in digits
 * selects by _id instead.
 */
public class ContentPageProvider extends ContentProvider {
    /**
     * Built in onCreate from the context alone, unlike the other providers' helpers; every other
     * method opens its database through this field.
     */
    public ContentPageDbHelper dbHelper;

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes are compared only in the switches below. Discussions and questions have no numeric
     * item code, so their rows are addressed by name or post id alone.
     */
    private static final int CONTENT_LIST = 200;
    private static final int CONTENT_SLUG = 201;
    private static final int CONTENT_ITEM = 202;
    private static final int DISCUSS_LIST = 400;
    private static final int DISCUSS_SLUG = 402;
    private static final int QUESTION_LIST = 600;
    private static final int QUESTION_SLUG = 601;

    static {
        // Only URIs under this authority can match. A "*" segment accepts any text and a "#"
        // segment accepts digits only; the first pattern registered that fits wins.
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "content_page_offline", CONTENT_LIST);
        // Registered before the "*" pattern, so all-digit segments are read as an _id:
        // content_page_offline/15 always means _id 15, and a content_id made only of digits cannot
        // be addressed by key, while a segment such as intro-2 still goes to CONTENT_SLUG.
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "content_page_offline/#", CONTENT_ITEM);
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "content_page_offline/*", CONTENT_SLUG);
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "discuss_offline", DISCUSS_LIST);
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "discuss_offline/*", DISCUSS_SLUG);
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "questions_offline", QUESTION_LIST);
        uriMatcher.addURI("com.valmerix.gatecivilcontent_page", "questions_offline/*", QUESTION_SLUG);
    }


    /**
     * Only constructs the helper and returns true; the database file is opened on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public final boolean onCreate() {
        Log.e("appstart", " ContentPageDbHelper");
        dbHelper = new ContentPageDbHelper(getContext());
        return true;
    }

    /**
     * Key cases bind the decoded last path segment as a string, so content_page_offline/intro-2
     * runs "content_id=?" with "intro-2". The caller's selection and selectionArgs are ignored for
     * those URIs.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final Cursor cursor;
        final int match = uriMatcher.match(uri);
        switch (match){
            case CONTENT_LIST:
                cursor = db.query("offline_content", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CONTENT_SLUG:
                cursor = db.query("offline_content", projection, "content_id=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case CONTENT_ITEM:
                cursor = db.query("offline_content", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case DISCUSS_LIST:
                cursor = db.query("offline_discuss_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DISCUSS_SLUG:
                cursor = db.query("offline_discuss_list", projection, "list_name=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case QUESTION_LIST:
                cursor = db.query("offline_question_list", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case QUESTION_SLUG:
                cursor = db.query("offline_question_list", projection, "post_id=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Cannot query unknown URI " + uri);
        }

        // Ties the cursor to the request URI, so a notifyChange on that URI from a write tells its
        // observers to refresh.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * CONTENT_ITEM and CONTENT_SLUG report the same item type because both address single
     * offline_content rows; an unknown URI throws IllegalStateException.
     */
    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case CONTENT_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivilcontent_page/content_page_offline";
            case CONTENT_ITEM:
                return "vnd.android.cursor.item/com.valmerix.gatecivilcontent_page/content_page_offline";
            case CONTENT_SLUG:
                return "vnd.android.cursor.item/com.valmerix.gatecivilcontent_page/content_page_offline";
            case DISCUSS_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivilcontent_page/discuss_offline";
            case DISCUSS_SLUG:
                return "vnd.android.cursor.item/com.valmerix.gatecivilcontent_page/discuss_offline";
            case QUESTION_LIST:
                return "vnd.android.cursor.dir/com.valmerix.gatecivilcontent_page/questions_offline";
            case QUESTION_SLUG:
                return "vnd.android.cursor.item/com.valmerix.gatecivilcontent_page/questions_offline";
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + match);
        }
    }

    /**
     * Accepts only the three list URIs and rejects values lacking either the key column or the
     * data column, since getAsString gives null for missing and null entries alike.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every branch either assigns the insert result or throws, so this starting value is never
        // tested; SQLiteDatabase.insert returns -1 when the row cannot be written.
        long id = 0;
        switch (match){
            case CONTENT_LIST:
                // Logs at error level on every content insert, with the match code in the tag, so
                // the tag reads deeplink200.
                Log.e("deeplink"+match,"_____");
                if(values.getAsString("content_id") == null){
                    throw new IllegalArgumentException("Content requires a content id");
                }
                if(values.getAsString("content_page_data") == null){
                    throw new IllegalArgumentException("Content requires data");
                }
                id = db.insert("offline_content", null, values);
                break;
            case DISCUSS_LIST:
                if(values.getAsString("list_name") == null){
                    throw new IllegalArgumentException("Content requires a guid");
                }
                if(values.getAsString("list_data") == null){
                    throw new IllegalArgumentException("Content requires this field");
                }
                id = db.insert("offline_discuss_list", null, values);
                break;
            case QUESTION_LIST:
                if(values.getAsString("post_id") == null){
                    throw new IllegalArgumentException("Question requires a post id.");
                }
                if(values.getAsString("post_data") == null){
                    throw new IllegalArgumentException("Question requires post data");
                }
                id = db.insert("offline_question_list", null, values);
                break;
            default:
                throw new IllegalArgumentException("Insertion is not supported for " + uri);
        }
        // A failed insert logs and returns null without notifying, so callers must check for null.
        if(id == -1){
            Log.e("ContentPageProvider", "Failed to insert row for " + uri);
            return null;
        }
        // Only content and discussion inserts send a change notification; question-list inserts
        // return the new URI without one. A content row's URI ends in its row id (row 9 gives
        // content_page_offline/9); a list's or question's ends in its list_name or post_id.
        if(match == CONTENT_LIST || match == DISCUSS_LIST){
            getContext().getContentResolver().notifyChange(uri, null);

            return match == CONTENT_LIST ? ContentUris.withAppendedId(uri, id) : Uri.withAppendedPath(uri, values.getAsString("list_name"));
        }

        // Reached only for QUESTION_LIST: post_id p-88 gives questions_offline/p-88, which query
        // resolves through QUESTION_SLUG.
        return Uri.withAppendedPath(uri, values.getAsString("post_id"));
    }

    /**
     * Key URIs swap the caller's filter for an equality test on the key column, bound from the
     * last path segment. List URIs keep the caller's filter, and a null selection there updates
     * every row.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case CONTENT_LIST:
                return updateContent(uri, values, selection, selectionArgs);
            case CONTENT_SLUG:
                return updateContent(uri, values, "content_id=?", new String[]{uri.getLastPathSegment()});
            case CONTENT_ITEM:
                return updateContent(uri, values, "_id=?", new String[]{uri.getLastPathSegment()});
            case DISCUSS_LIST:
                return updateDiscussList(uri, values, selection, selectionArgs);
            case DISCUSS_SLUG:
                return updateDiscussList(uri, values, "list_name=?", new String[]{uri.getLastPathSegment()});
            case QUESTION_LIST:
                return updateQuestionList(uri, values, selection, selectionArgs);
            case QUESTION_SLUG:
                return updateQuestionList(uri, values, "post_id=?", new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Update is not supported for " + uri);
        }
    }

    /**
     * Uses the same routing as update; on a list URI a null selection deletes every row of that
     * table.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        final int rowsDeleted;
        switch (match) {
            case CONTENT_LIST:
                rowsDeleted = db.delete("offline_content", selection, selectionArgs);
                break;
            case CONTENT_SLUG:
                rowsDeleted = db.delete("offline_content", "content_id=?", new String[] { uri.getLastPathSegment() });
                break;
            case CONTENT_ITEM:
                rowsDeleted = db.delete("offline_content", "_id=?", new String[] { uri.getLastPathSegment() });
                break;
            case DISCUSS_LIST:
                rowsDeleted = db.delete("offline_discuss_list", selection, selectionArgs);
                break;
            case DISCUSS_SLUG:
                rowsDeleted = db.delete("offline_discuss_list", "list_name=?", new String[]{uri.getLastPathSegment()});
                break;
            case QUESTION_LIST:
                rowsDeleted = db.delete("offline_question_list", selection, selectionArgs);
                break;
            case QUESTION_SLUG:
                rowsDeleted = db.delete("offline_question_list", "post_id=?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Deletion is not supported for " + uri);
        }
        // Notify content change listeners
        if(rowsDeleted != 0) {
            // Listeners are notified only when rows were actually removed.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * post_id and post_data may each be omitted, but if present neither may be null. An empty
     * values set returns 0 before the database is opened, because SQLiteDatabase.update rejects
     * empty values.
     */
    public final int updateQuestionList(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check post id is not null.
        if(values.containsKey("post_id")) {
            String postId = values.getAsString("post_id");
            if (postId == null) {
                throw new IllegalArgumentException("question requires a post id");
            }
        }
        // Check post data is not null.
        if(values.containsKey("post_data")) {
            String postData = values.getAsString("post_data");
            if (postData == null) {
                throw new IllegalArgumentException("question requires post data");
            }
        }
        if(values.size() == 0) {
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("offline_question_list", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0 && getContext() != null) {
            // The enclosing condition also requires a non-null context here, while the other
            // update helpers call getContext() without that check.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    /**
     * Same pattern for offline_discuss_list, guarding list_name and list_data. Changing list_name
     * moves the row to a different discuss_offline/<name> URI, while the notification still goes
     * to the URI used for the update.
     */
    public final int updateDiscussList(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check name is not null.
        if(values.containsKey("list_name")) {
            String listName = values.getAsString("list_name");
            if (listName == null) {
                throw new IllegalArgumentException("list requires a name");
            }
        }
        // Check data is not null.
        if(values.containsKey("list_data")) {
            String listData = values.getAsString("list_data");
            if (listData == null) {
                throw new IllegalArgumentException("list requires data");
            }
        }
        if(values.size() == 0) {
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("offline_discuss_list", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }

    /**
     * Same pattern for offline_content, guarding content_id and content_page_data. It is called
     * for list, content_id and _id URIs alike, with the filter already fixed by update.
     */
    public final int updateContent(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check content id is not null.
        if(values.containsKey("content_id")) {
            String contentId = values.getAsString("content_id");
            if (contentId == null) {
                throw new IllegalArgumentException("Content requires a guid");
            }
        }
        // Check data is not null.
        if(values.containsKey("content_page_data")) {
            String data = values.getAsString("content_page_data");
            if (data == null) {
                throw new IllegalArgumentException("Content requires this field");
            }
        }
        if(values.size() == 0) {
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = db.update("offline_content", values, selection, selectionArgs);

        // Notify listeners if updates were made.
        if(updateCount != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updateCount;
    }
}
