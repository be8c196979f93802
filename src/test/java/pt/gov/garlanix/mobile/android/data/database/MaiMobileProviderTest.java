/*
 * Writes rows through the ContentResolver into each table of the app's content provider and reads
 * them back as a comma-joined list of one column. It checks ordering by distance and the "all"
 * URI, which merges the two station tables. Everything runs in-process under Robolectric with no
 * server.
 */
package pt.gov.garlanix.mobile.android.data.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaiMobileProviderTest {

    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Pairs alternate column name and value. Integer values are stored as ints and every other
     * value is cast to String, so a Double or Long would throw ClassCastException; coordinates are
     * therefore passed as strings.
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) {
                values.put((String) pairs[i], (Integer) value);
            } else {
                values.put((String) pairs[i], (String) value);
            }
        }
        return values;
    }

    /**
     * Joins the column's values in cursor order. Rows "Posto B" then "Posto A" give "Posto B,Posto
     * A", and no rows give "". getColumnIndexOrThrow fails if the query's columns lack the named
     * one.
     */
    private String names(Uri uri, String column, String selection, String[] args, String order) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, null, selection, args, order)) {
            while (cursor.moveToNext()) {
                names.append(names.length() == 0 ? "" : ",")
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return names.toString();
    }

    @Test
    public void eachTableStoresAndReturnsItsRows() {
        // The GNR and PSP tables take several rows in one call; these two tables are the ones the
        // "all" URI reads.
        resolver.bulkInsert(MaiMobileContract.GnrEntry.CONTENT_URI, new ContentValues[] {
                row("gnr_id", 1, "name", "Posto A", "lat", "38.7", "long", "-9.1", "distance", 30),
                row("gnr_id", 2, "name", "Posto B", "lat", "39.7", "long", "-8.1", "distance", 10)});
        resolver.bulkInsert(MaiMobileContract.PspEntry.CONTENT_URI, new ContentValues[] {
                row("psp_id", 1, "name", "Esquadra C", "description", "d", "distance", 20)});
        resolver.insert(MaiMobileContract.FirestationEntry.CONTENT_URI,
                row("firestation_id", 5, "name", "Bombeiros", "entity", "e", "distance", 1));
        resolver.insert(MaiMobileContract.RadarEntry.CONTENT_URI,
                row("radar_id", 6, "route", "A1", "route_position", "km 3", "distance", 1));
        resolver.insert(MaiMobileContract.OccurrenceEntry.CONTENT_URI,
                row("occurrence_id", 7, "tipology", "Incêndio", "state", "Em Curso"));
        resolver.insert(MaiMobileContract.LocalityEntry.CONTENT_URI,
                row("locality_id", "0101", "locality", "Aveiro", "geometry", "[]"));

        // Ascending distance puts B at 10 before A at 30.
        assertEquals("Posto B,Posto A",
                names(MaiMobileContract.GnrEntry.CONTENT_URI, "name", null, null, "distance ASC"));
        assertEquals("Bombeiros",
                names(MaiMobileContract.FirestationEntry.CONTENT_URI, "name", null, null, null));
        assertEquals("A1", names(MaiMobileContract.RadarEntry.CONTENT_URI, "route", null, null, null));
        assertEquals("Incêndio",
                names(MaiMobileContract.OccurrenceEntry.CONTENT_URI, "tipology", null, null, null));
        assertEquals("Aveiro",
                names(MaiMobileContract.LocalityEntry.CONTENT_URI, "locality", null, null, null));

        // "all" joins gnr (type 1) and psp (type 0) by distance; the selection applies to both.
        Uri all = MaiMobileContract.BASE_CONTENT_URI.buildUpon().appendPath("all").build();
        // No sort order is passed, yet the result is B at 10, C at 20, A at 30, so the "all" URI
        // applies its own ordering.
        assertEquals("Posto B,Esquadra C,Posto A", names(all, "name", null, null, null));
        assertEquals("1,0,1", names(all, "type", null, null, null));
        // One "?" gets two arguments because each half of the join consumes its own. SQLite's LIKE
        // ignores ASCII case, and neither "Posto" name contains a c, so only the PSP row matches.
        assertEquals("Esquadra C",
                names(all, "name", "name LIKE ?", new String[] {"%C%", "%C%"}, null));
    }
}
