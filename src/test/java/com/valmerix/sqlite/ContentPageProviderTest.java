/*
 * Robolectric tests of the content-page provider, made only through the application's
 * ContentResolver with the Rows helpers. Unlike a numeric item URI, each table's item URI ends in
 * a text key held in that table's key column: content_id, list_name or post_id. The tests check
 * that inserts need both key and data and that key URIs override any selection. They also check
 * that keys can be renamed, and cover MIME types, change notifications and unknown paths.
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
public class ContentPageProviderTest {
    private static final String BASE = "content://com.valmerix.gatecivilcontent_page/";
    private static final Uri CONTENT = Uri.parse(BASE + "content_page_offline");
    private static final Uri DISCUSS = Uri.parse(BASE + "discuss_offline");
    private static final Uri QUESTIONS = Uri.parse(BASE + "questions_offline");

    @Test
    public void insertIntoEachTableReturnsItsUriAndRequiresKeyAndData() {
        // The content insert is expected to return the list URI plus the row's _id, 1 here, rather
        // than its content_id.
        assertEquals(Uri.withAppendedPath(CONTENT, "1"), resolver().insert(CONTENT, values("content_id", "beams", "content_page_data", "page")));
        // For the other two tables the returned URI is read straight back and yields the stored
        // data.
        assertEquals("[]", read(resolver().insert(DISCUSS, values("list_name", "recent", "list_data", "[]")), "list_data", null));
        assertEquals("why?", read(resolver().insert(QUESTIONS, values("post_id", "p9", "post_data", "why?")), "post_data", null));

        // Both columns are required: this call lacks the key content_id, and the next lacks the
        // data column list_data.
        assertThrows(IllegalArgumentException.class, () -> resolver().insert(CONTENT, values("content_page_data", "page")));
        assertThrows(IllegalArgumentException.class, () -> resolver().insert(DISCUSS, values("list_name", "recent")));
    }

    @Test
    public void listQueryTakesSelectionAndKeyQueryDropsIt() {
        resolver().insert(CONTENT, values("content_id", "beams", "content_page_data", "on beams"));
        resolver().insert(CONTENT, values("content_id", "soils", "content_page_data", "on soils"));
        // On the list URI the selection applies and picks the soils row.
        assertEquals("on soils", read(CONTENT, "content_page_data", "content_id=?", "soils"));
        // The key beams in the path wins over a selection that names soils.
        assertEquals("on beams", read(Uri.withAppendedPath(CONTENT, "beams"), "content_page_data", "content_id=?", "soils"));
    }

    @Test
    public void updateRenamesListAloneRejectsNullAndIgnoresEmptyValues() {
        resolver().insert(DISCUSS, values("list_name", "recent", "list_data", "[1]"));
        resolver().insert(DISCUSS, values("list_name", "top", "list_data", "[2]"));
        // The key recent picks the row, the selection for top is ignored, and list_name itself
        // changes to latest.
        assertEquals(1, resolver().update(Uri.withAppendedPath(DISCUSS, "recent"), values("list_name", "latest"), "list_name='top'", null));
        // Rows come back in _id order, so the renamed row 1 comes before top.
        assertEquals("latest,top", read(DISCUSS, "list_name", null));
        // On the list URI the selection arguments are bound, so only the top row gets [3].
        assertEquals(1, resolver().update(DISCUSS, values("list_data", "[3]"), "list_name=?", new String[]{"top"}));
        assertEquals("[1],[3]", read(DISCUSS, "list_data", null));

        // A null data value is refused, while empty values change nothing and report zero.
        assertThrows(IllegalArgumentException.class, () -> resolver().update(DISCUSS, values("list_data", null), null, null));
        assertEquals(0, resolver().update(DISCUSS, values(), null, null));
    }

    @Test
    public void deleteRemovesKeyedRowOrEveryRow() {
        resolver().insert(QUESTIONS, values("post_id", "p1", "post_data", "a"));
        resolver().insert(QUESTIONS, values("post_id", "p2", "post_data", "b"));
        resolver().insert(QUESTIONS, values("post_id", "p3", "post_data", "c"));
        // Key p2 is removed and the post_id='p1' selection is dropped, which leaves p1 and p3.
        assertEquals(1, resolver().delete(Uri.withAppendedPath(QUESTIONS, "p2"), "post_id='p1'", null));
        assertEquals("p1,p3", read(QUESTIONS, "post_id", null));
        assertEquals(2, resolver().delete(QUESTIONS, null, null));
        assertEquals("", read(QUESTIONS, "post_id", null));
    }

    @Test
    public void getTypeNamesEachListAndItemByItsOwnPath() {
        String type = "/com.valmerix.gatecivilcontent_page/";
        // Each item type reuses its own table's path segment, whatever the key.
        assertEquals("vnd.android.cursor.dir" + type + "content_page_offline", resolver().getType(CONTENT));
        assertEquals("vnd.android.cursor.item" + type + "content_page_offline", resolver().getType(Uri.withAppendedPath(CONTENT, "beams")));
        assertEquals("vnd.android.cursor.dir" + type + "discuss_offline", resolver().getType(DISCUSS));
        assertEquals("vnd.android.cursor.item" + type + "discuss_offline", resolver().getType(Uri.withAppendedPath(DISCUSS, "recent")));
        assertEquals("vnd.android.cursor.dir" + type + "questions_offline", resolver().getType(QUESTIONS));
        assertEquals("vnd.android.cursor.item" + type + "questions_offline", resolver().getType(Uri.withAppendedPath(QUESTIONS, "p9")));
    }

    @Test
    public void cursorObserverIsToldOfSaveChangeAndRemoval() {
        // A cursor on the content list URI should get three notifications: from an insert on the
        // list, and from an update and a delete through the beams key URI.
        try (Cursor cursor = resolver().query(CONTENT, null, null, null, null)) {
            Rows.Changes changes = new Rows.Changes(cursor);
            resolver().insert(CONTENT, values("content_id", "beams", "content_page_data", "page"));
            resolver().update(Uri.withAppendedPath(CONTENT, "beams"), values("content_page_data", "edited"), null, null);
            resolver().delete(Uri.withAppendedPath(CONTENT, "beams"), null, null);
            assertEquals(3, changes.count);
        }
    }

    @Test
    public void unknownUriThrowsInEveryCall() {
        // A key followed by a further segment is one level too deep and must match no route in any
        // call.
        assertEveryCallThrows(Uri.parse(BASE + "content_page_offline/beams/1"));
    }
}
