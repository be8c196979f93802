/*
 * Builds a Services object from the cursor's current row, pairing the image column with imageLink
 * and services_id with serviceId; the cursor is not moved.
 */
package pt.gov.garlanix.mobile.android.data.database.mapper;

import android.database.Cursor;

import pt.gov.garlanix.mobile.android.data.api.model.Services;
import pt.gov.garlanix.mobile.android.util.DbUtils;

public class ServicesMapper {

    public static Services mapFrom(Cursor data) {
        Services services = new Services();
        services.serviceId = DbUtils.getInt(data, "services_id");
        services.description = DbUtils.getString(data, "description");
        services.title = DbUtils.getString(data, "title");
        services.url = DbUtils.getString(data, "url");
        services.imageLink = DbUtils.getString(data, "image");

        return services;
    }

}
