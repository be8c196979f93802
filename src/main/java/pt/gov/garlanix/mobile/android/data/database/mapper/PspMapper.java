/*
 * Builds a Psp from the cursor's current row, using the column names that SyncService.pspInsert
 * writes, apart from distance; the caller must position the cursor first.
 */
package pt.gov.garlanix.mobile.android.data.database.mapper;

import android.database.Cursor;

import pt.gov.garlanix.mobile.android.data.api.model.Psp;
import pt.gov.garlanix.mobile.android.util.DbUtils;

public class PspMapper {

    public static Psp mapFrom(Cursor data) {
        Psp psp = new Psp();
        // The id is taken from psp_id, not the provider's _id.
        psp.id = DbUtils.getInt(data, "psp_id");
        psp.latitude = DbUtils.getString(data, "lat");
        psp.longitude = DbUtils.getString(data, "long");
        psp.telephone = DbUtils.getString(data, "telephone");
        psp.address = DbUtils.getString(data, "address");
        psp.description = DbUtils.getString(data, "description");
        psp.name = DbUtils.getString(data, "name");

        return psp;
    }
}
