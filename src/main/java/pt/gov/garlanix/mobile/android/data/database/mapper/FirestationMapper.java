/*
 * Builds a Firestation from the cursor's current row, reading back the columns that
 * SyncService.firestationInsert writes, apart from distance; it never moves the cursor, so the
 * caller must position it on a row first.
 */
package pt.gov.garlanix.mobile.android.data.database.mapper;

import android.database.Cursor;

import pt.gov.garlanix.mobile.android.data.api.model.Firestation;
import pt.gov.garlanix.mobile.android.util.DbUtils;

public class FirestationMapper {

    public static Firestation mapFrom(Cursor data) {
        Firestation fs = new Firestation();
        // The numeric id comes from firestation_id rather than the provider's _id column.
        fs.id = DbUtils.getInt(data, "firestation_id");
        fs.latitude = DbUtils.getString(data, "lat");
        fs.longitude = DbUtils.getString(data, "long");
        fs.telephone = DbUtils.getString(data, "telephone");
        fs.address = DbUtils.getString(data, "address");
        fs.entity = DbUtils.getString(data, "entity");
        fs.email = DbUtils.getString(data, "email");
        fs.name = DbUtils.getString(data, "name");

        return fs;
    }
}
