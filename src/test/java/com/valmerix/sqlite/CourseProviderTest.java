/*
 * Robolectric tests of the course provider through the application's ContentResolver and the Rows
 * helpers. The item URI ends in a course_id, not an _id: COURSE_12 names the row saved with
 * course_id 12, which holds _id 2 when course 7 is saved first. The tests cover required columns,
 * selection handling, updates, deletes, MIME types, change notification and unknown paths.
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
public class CourseProviderTest {
    private static final Uri COURSES = Uri.parse("content://com.valmerix.gatecivil/courses");
    private static final Uri COURSE_12 = Uri.withAppendedPath(COURSES, "12");

    /**
     * Inserts a course with all three columns set and the same date each time, and returns the URI
     * the provider gives back.
     */
    private static Uri save(String courseId, String data) {
        return resolver().insert(COURSES, values("course_id", courseId, "course_string", data, "course_date", "2024-05-01"));
    }

    @Test
    public void insertReturnsCourseIdUriAndRequiresEveryValue() {
        save("7", "surveying");
        // The URI returned for course 12 reads back that course's text.
        assertEquals("hydraulics", read(save("12", "hydraulics"), "course_string", null));
        assertEquals("7,12", read(COURSES, "course_id", null));

        // Leaving out course_date makes the insert fail.
        assertThrows(IllegalArgumentException.class,
                () -> resolver().insert(COURSES, values("course_id", "13", "course_string", "geotech")));
    }

    @Test
    public void listQueryTakesSelectionAndItemQueryDropsIt() {
        save("7", "surveying");
        save("12", "hydraulics");
        assertEquals("surveying", read(COURSES, "course_string", "course_id=?", "7"));
        // The course_id in the path wins: the selection for course 7 is ignored and hydraulics
        // comes back.
        assertEquals("hydraulics", read(COURSE_12, "course_string", "course_id=?", "7"));
    }

    @Test
    public void updateChangesRowsRejectsNullAndIgnoresEmptyValues() {
        save("7", "surveying");
        save("12", "hydraulics");
        // Only course 12 changes, despite the selection for 7.
        assertEquals(1, resolver().update(COURSE_12, values("course_string", "fluids"), "course_id=?", new String[]{"7"}));
        // A list update with no selection touches both courses but changes only their date, so the
        // names read next are surveying and fluids.
        assertEquals(2, resolver().update(COURSES, values("course_date", "2025-01-01"), null, null));
        assertEquals("surveying,fluids", read(COURSES, "course_string", null));

        // A null column value throws, while empty values just report zero.
        assertThrows(IllegalArgumentException.class, () -> resolver().update(COURSES, values("course_date", null), null, null));
        assertEquals(0, resolver().update(COURSES, values(), null, null));
    }

    @Test
    public void deleteRemovesItemOrEveryRow() {
        save("7", "surveying");
        save("12", "hydraulics");
        save("20", "structures");
        // The item URI deletes course 12 alone, and the selection naming 7 is ignored.
        assertEquals(1, resolver().delete(COURSE_12, "course_id=?", new String[]{"7"}));
        assertEquals("7,20", read(COURSES, "course_id", null));
        assertEquals(2, resolver().delete(COURSES, null, null));
        assertEquals("", read(COURSES, "course_id", null));
    }

    @Test
    public void getTypeNamesListAndItem() {
        assertEquals("vnd.android.cursor.dir/com.valmerix.gatecivil/courses", resolver().getType(COURSES));
        assertEquals("vnd.android.cursor.item/com.valmerix.gatecivil/courses", resolver().getType(COURSE_12));
    }

    @Test
    public void cursorObserverIsToldOfSaveChangeAndRemoval() {
        try (Cursor cursor = resolver().query(COURSES, null, null, null, null)) {
            Rows.Changes changes = new Rows.Changes(cursor);
            save("12", "hydraulics");
            resolver().update(COURSE_12, values("course_string", "fluids"), null, null);
            // The update and delete go through the course item URI, yet the list cursor expects
            // three notifications in all.
            resolver().delete(COURSE_12, null, null);
            assertEquals(3, changes.count);
        }
    }

    @Test
    public void unknownUriThrowsInEveryCall() {
        // A table the provider does not route makes all five calls throw.
        assertEveryCallThrows(Uri.parse("content://com.valmerix.gatecivil/teachers"));
    }
}
