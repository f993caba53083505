/*
 * Robolectric tests that reach the activity-feed provider only through the application's
 * ContentResolver, using the Rows helpers. Each table has a list URI and a numeric item URI. The
 * tests cover inserts, selection handling, updates, deletes, MIME types, change notification and
 * unknown paths. Several assertions expect a table's first row to get _id 1, so each test relies
 * on starting from empty tables.
 */
package com.valmerix.sqlite;

import static com.valmerix.sqlite.Rows.assertEveryCallThrows;
import static com.valmerix.sqlite.Rows.read;
import static com.valmerix.sqlite.Rows.resolver;
import static com.valmerix.sqlite.Rows.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedProviderTest {
    private static final String BASE = "content://com.valmerix.gatecivilactivity_feed/";
    private static final Uri FEED = Uri.parse(BASE + "activity_feed_offline");
    private static final Uri DOC_VIDEO = Uri.parse(BASE + "timeline_doc_video");
    private static final Uri QUESTION = Uri.parse(BASE + "timeline_question");

    @Test
    public void insertIntoEachTableReturnsRowUriAndRequiresData() {
        // The insert URI is the list URI plus the new _id, which is 1 in each empty table.
        assertEquals(Uri.withAppendedPath(FEED, "1"), resolver().insert(FEED, values("feed_data", "post")));
        assertEquals(Uri.withAppendedPath(DOC_VIDEO, "1"), resolver().insert(DOC_VIDEO, values("doc_video_data", "clip")));
        assertEquals(Uri.withAppendedPath(QUESTION, "1"), resolver().insert(QUESTION, values("question_data", "beam?")));
        assertEquals("clip", read(DOC_VIDEO, "doc_video_data", null));

        // Values that lack the table's own data column are refused, even when they carry another
        // table's column.
        assertThrows(IllegalArgumentException.class, () -> resolver().insert(QUESTION, values("feed_data", "post")));
    }

    @Test
    public void listQueryTakesSelectionAndItemQueryDropsIt() {
        resolver().insert(DOC_VIDEO, values("doc_video_data", "clip"));
        resolver().insert(DOC_VIDEO, values("doc_video_data", "notes"));
        assertEquals("notes", read(DOC_VIDEO, "doc_video_data", "doc_video_data=?", "notes"));
        // The item URI drops the selection and returns row 1, although the selection names row 2's
        // value.
        assertEquals("clip", read(Uri.withAppendedPath(DOC_VIDEO, "1"), "doc_video_data", "doc_video_data=?", "notes"));
    }

    @Test
    public void updateChangesRowsRejectsNullAndIgnoresEmptyValues() {
        resolver().insert(QUESTION, values("question_data", "beam?"));
        resolver().insert(QUESTION, values("question_data", "truss?"));
        // The path's id wins over the _id=1 selection, so row 1 keeps beam? and row 2 becomes
        // arch?.
        assertEquals(1, resolver().update(Uri.withAppendedPath(QUESTION, "2"), values("question_data", "arch?"), "_id=1", null));
        assertEquals("beam?,arch?", read(QUESTION, "question_data", null));
        assertEquals(2, resolver().update(QUESTION, values("question_data", "slab?"), null, null));

        // A null data value is refused, while the empty values on the next line just report zero
        // rows.
        assertThrows(IllegalArgumentException.class, () -> resolver().update(QUESTION, values("question_data", null), null, null));
        assertEquals(0, resolver().update(QUESTION, values(), null, null));
    }

    @Test
    public void deleteRemovesItemOrEveryRow() {
        resolver().insert(FEED, values("feed_data", "one"));
        resolver().insert(FEED, values("feed_data", "two"));
        resolver().insert(FEED, values("feed_data", "three"));
        // Only row 2 goes, because the _id=1 selection is dropped.
        assertEquals(1, resolver().delete(Uri.withAppendedPath(FEED, "2"), "_id=1", null));
        assertEquals("one,three", read(FEED, "feed_data", null));
        assertEquals(2, resolver().delete(FEED, null, null));
        // An emptied table reads as the empty string, since read then joins no rows.
        assertEquals("", read(FEED, "feed_data", null));
    }

    @Test
    public void getTypeNamesEachListAndItem() {
        String type = "/com.valmerix.gatecivilactivity_feed/";
        // List URIs map to the dir type and item URIs to the item type, each ending in the table's
        // own segment.
        assertEquals("vnd.android.cursor.dir" + type + "activity_feed_offline", resolver().getType(FEED));
        assertEquals("vnd.android.cursor.item" + type + "activity_feed_offline", resolver().getType(Uri.withAppendedPath(FEED, "4")));
        assertEquals("vnd.android.cursor.dir" + type + "timeline_doc_video", resolver().getType(DOC_VIDEO));
        assertEquals("vnd.android.cursor.item" + type + "timeline_doc_video", resolver().getType(Uri.withAppendedPath(DOC_VIDEO, "4")));
        assertEquals("vnd.android.cursor.dir" + type + "timeline_question", resolver().getType(QUESTION));
        assertEquals("vnd.android.cursor.item" + type + "timeline_question", resolver().getType(Uri.withAppendedPath(QUESTION, "4")));
    }

    @Test
    public void cursorObserverIsToldOfSaveChangeAndRemoval() {
        try (Cursor cursor = resolver().query(FEED, null, null, null, null)) {
            Rows.Changes changes = new Rows.Changes(cursor);
            resolver().insert(FEED, values("feed_data", "post"));
            // The cursor sits on the list URI, yet the count of three expects a notification from
            // this update through the item URI as well as from the insert and the delete.
            resolver().update(Uri.withAppendedPath(FEED, "1"), values("feed_data", "edited"), null, null);
            resolver().delete(FEED, null, null);
            assertEquals(3, changes.count);
        }
    }

    @Test
    public void unknownUriThrowsInEveryCall() {
        // A word where the row number belongs matches no route, so all five calls must throw.
        assertEveryCallThrows(Uri.parse(BASE + "timeline_doc_video/latest"));
    }
}
