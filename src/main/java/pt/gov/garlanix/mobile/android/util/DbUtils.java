/*
 * Reads a column of the cursor's current row by name. A column the cursor does not have gives
 * null (0 for int), so mappers keep working on projections without it.
 */
package pt.gov.garlanix.mobile.android.util;

import android.database.Cursor;

public final class DbUtils {

    private DbUtils() {
    }

    public static String getString(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    public static Long getLong(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getLong(index);
    }

    public static Double getDouble(Cursor cursor, String column) {
        final int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getDouble(index);
    }
}
