/*
 * Builds a Gnr from the cursor's current row, using the column names that SyncService.gnrInsert
 * writes, apart from distance; the caller must position the cursor first.
 */
package pt.gov.garlanix.mobile.android.data.database.mapper;

import android.database.Cursor;

import pt.gov.garlanix.mobile.android.data.api.model.Gnr;
import pt.gov.garlanix.mobile.android.util.DbUtils;

public class GnrMapper {

    public static Gnr mapFrom(Cursor data) {
        Gnr gnr = new Gnr();

        // The id is taken from gnr_id, not the provider's _id.
        gnr.id = DbUtils.getInt(data, "gnr_id");
        gnr.latitude = DbUtils.getString(data, "lat");
        gnr.longitude = DbUtils.getString(data, "long");
        gnr.telephone = DbUtils.getString(data, "telephone");
        gnr.address = DbUtils.getString(data, "address");
        gnr.email = DbUtils.getString(data, "email");
        gnr.name = DbUtils.getString(data, "name");

        return gnr;
    }
}
