package com.valmerix.sqlite;

import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the application's resolver, values from pairs, a column read back, calls that throw, changes. */
final class Rows {
    private Rows() {
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Pairs of key and value; a null value is put as null. */
    static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** The given column of each row that the query returns, joined by commas, in _id order. */
    static String read(Uri uri, String column, String selection, String... selectionArgs) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = resolver().query(uri, new String[]{column}, selection, selectionArgs, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(rows.length() == 0 ? "" : ",").append(cursor.getString(0));
            }
        }
        return rows.toString();
    }

    /** Asserts that query, insert, update, delete and getType each throw for the URI. */
    static void assertEveryCallThrows(Uri unknown) {
        assertThrows(IllegalArgumentException.class, () -> resolver().query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver().insert(unknown, values("x", "1")));
        assertThrows(IllegalArgumentException.class, () -> resolver().update(unknown, values("x", "1"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver().delete(unknown, null, null));
        assertThrows(IllegalStateException.class, () -> resolver().getType(unknown));
    }

    /** Counts the changes that a cursor it is registered on is told of. */
    static final class Changes extends ContentObserver {
        int count;

        Changes(Cursor cursor) {
            super(null);
            cursor.registerContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            count++;
        }
    }
}
