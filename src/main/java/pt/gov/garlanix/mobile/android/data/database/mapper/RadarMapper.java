/*
 * Builds a Radar from the cursor's current row, using the columns that SyncService.radarInsert
 * writes, apart from distance; the cursor is not moved.
 */
package pt.gov.garlanix.mobile.android.data.database.mapper;

import android.database.Cursor;

import pt.gov.garlanix.mobile.android.data.api.model.Radar;
import pt.gov.garlanix.mobile.android.util.DbUtils;

public class RadarMapper {

    public static Radar mapFrom(Cursor data) {
        Radar radar = new Radar();
        radar.id = DbUtils.getInt(data, "radar_id");
        // Coordinates stay strings, as they were stored.
        radar.latitude = DbUtils.getString(data, "lat");
        radar.longitude = DbUtils.getString(data, "long");
        radar.route = DbUtils.getString(data, "route");
        radar.routePosition = DbUtils.getString(data, "route_position");

        return radar;
    }
}
