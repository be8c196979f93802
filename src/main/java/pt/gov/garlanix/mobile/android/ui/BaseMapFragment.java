/*
 * Turns rows from the content provider into clustered map markers for four kinds of location. Each
 * make*Markers method queries one table sorted by distance and passes the cursor to addMapMarkers.
 * That method rebuilds the list for that type, widens the shared bounds builder with every
 * position and closes the cursor, and the list then goes to the cluster manager. mResolver and
 * mClusterManager are used without null checks, so a subclass must set both before calling any
 * make*Markers method. Icons are rasterized from vector drawables once per batch, not once per
 * row.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatDrawableManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.DataType;
import pt.gov.garlanix.mobile.android.data.api.services.FetchDataInterface;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import pt.gov.garlanix.mobile.android.ui.contacts.SecurityMapFragment;
import pt.gov.garlanix.mobile.android.util.DbUtils;

import timber.log.Timber;

public class BaseMapFragment extends SupportMapFragment {

    protected ContentResolver mResolver;
    protected FetchDataInterface mApiGson;
    protected ClusterManager<MaiClusterItem> mClusterManager;
    protected GoogleMap gMap;
    protected SecurityMapFragment mapFragment;

    /**
     * Each list holds the items of one data type only, and addMapMarkers clears it before
     * refilling, so the list reflects just the latest query for that type.
     */
    protected List<MaiClusterItem> pspItems = new ArrayList<>();
    protected List<MaiClusterItem> gnrItems = new ArrayList<>();
    protected List<MaiClusterItem> firestationItems = new ArrayList<>();
    protected List<MaiClusterItem> radarItems = new ArrayList<>();

    public static int layout;

    /**
     * Collects every position loaded across all four types; nothing in this class resets it, so
     * the bounds it builds cover all markers loaded so far.
     */
    protected LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    /**
     * A null cursor leaves that type's list as it was, while a non-null cursor is read to the end
     * and then closed here, so callers must not reuse it; any type other than the four handled
     * throws.
     */
    protected void addMapMarkers(DataType dataType, Cursor cursor) {
        switch (dataType) {
            case PSP:
                if (cursor != null) {
                    pspItems.clear();
                    // Built once before the loop and shared by every item in this batch.
                    BitmapDescriptor icon = vectorToBitmap(R.drawable.ic_psp);
                    while (cursor.moveToNext()) {
                        // Coordinates are read as doubles from the columns named "lat" and "long".
                        LatLng pos = new LatLng(DbUtils.getDouble(cursor, "lat"), DbUtils.getDouble(cursor, "long"));
                        // PSP rows fill the description slot and pass an empty string in the slot
                        // where GNR and fire station rows pass an email.
                        pspItems.add(new InstitutionClusterItem(pos, icon, DbUtils.getString(cursor, "name"), DbUtils.getString(cursor, "description"), DbUtils.getString(cursor, "address"), DbUtils.getString(cursor, "telephone"), "", DataType.PSP));
                        boundsBuilder.include(pos);
                    }

                    Timber.v("pspItems has: %d,", pspItems.size());
                    cursor.close();
                }
                break;
            case GNR:
                if (cursor != null) {
                    gnrItems.clear();
                    BitmapDescriptor icon = vectorToBitmap(R.drawable.ic_gnr);
                    while (cursor.moveToNext()) {
                        LatLng pos = new LatLng(DbUtils.getDouble(cursor, "lat"), DbUtils.getDouble(cursor, "long"));
                        // GNR rows pass an empty description and include the email column.
                        gnrItems.add(new InstitutionClusterItem(pos, icon, DbUtils.getString(cursor, "name"), "", DbUtils.getString(cursor, "address"), DbUtils.getString(cursor, "telephone"), DbUtils.getString(cursor, "email"), DataType.GNR));
                        boundsBuilder.include(pos);
                    }
                    Timber.v("gnrItems has: %d,", gnrItems.size());
                    cursor.close();
                }
                break;
            case FIRESTATION:
                if (cursor != null) {
                    firestationItems.clear();
                    BitmapDescriptor icon = vectorToBitmap(R.drawable.ic_firestation);
                    // For example, a stored latitude of "38,72" becomes "38.72" and parses to
                    // 38.72; text that still is not a number makes Double.parseDouble throw
                    // NumberFormatException.
                    while (cursor.moveToNext()) {
                        // Coordinates are stored as text and may use a decimal comma
                        LatLng pos = new LatLng(Double.parseDouble(DbUtils.getString(cursor, "lat").replace(",", ".")), Double.parseDouble(DbUtils.getString(cursor, "long").replace(",", ".")));
                        firestationItems.add(new InstitutionClusterItem(pos, icon, DbUtils.getString(cursor, "name"), "", DbUtils.getString(cursor, "address"), DbUtils.getString(cursor, "telephone"), DbUtils.getString(cursor, "email"), DataType.FIRESTATION));
                        boundsBuilder.include(pos);
                    }
                    Timber.v("firestationItems has: %d,", firestationItems.size());
                    cursor.close();
                }
                break;
            case RADAR:
                if (cursor != null) {
                    radarItems.clear();
                    BitmapDescriptor icon = vectorToBitmap(R.drawable.ic_radar);
                    while (cursor.moveToNext()) {
                        LatLng pos = new LatLng(DbUtils.getDouble(cursor, "lat"), DbUtils.getDouble(cursor, "long"));
                        // The title joins route and route_position with a space, so route "A1" at
                        // position "km 10" gives "A1 km 10"; the snippet is left empty.
                        radarItems.add(new RadarClusterItem(pos, icon, DbUtils.getString(cursor, "route").concat(" ").concat(DbUtils.getString(cursor, "route_position")), "", DataType.RADAR));
                        boundsBuilder.include(pos);
                    }
                    Timber.v("radarItems has: %d,", radarItems.size());
                    cursor.close();
                }
                break;
            default:
                // Only PSP, GNR, FIRESTATION and RADAR are handled; any other value stops the load
                // with an exception.
                throw new UnsupportedOperationException("Unknown error adding markers: " + getContext());
        }
    }

    /**
     * Google Maps marker icons take bitmaps, not vector drawables, so the drawable is painted onto
     * an ARGB_8888 bitmap at its intrinsic size; getActivity() means the fragment must be attached
     * when this runs.
     */
    private BitmapDescriptor vectorToBitmap(@DrawableRes int id) {
        Drawable vectorDrawable = AppCompatDrawableManager.get().getDrawable(getActivity(), id);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would have zero size and draw nothing onto the canvas.
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    protected void makePspMarkers() {
        // A null projection returns all columns and "distance ASC" puts the nearest rows first;
        // the cluster manager shows the new items only once its cluster() is next called.
        Cursor cursor = mResolver.query(MaiMobileContract.PspEntry.CONTENT_URI, null, null, null, "distance ASC");
        addMapMarkers(DataType.PSP, cursor);
        mClusterManager.addItems(pspItems);
    }

    protected void makeGnrMarkers() {
        // Same flow as makePspMarkers, against the GNR table.
        Cursor cursor = mResolver.query(MaiMobileContract.GnrEntry.CONTENT_URI, null, null, null, "distance ASC");
        addMapMarkers(DataType.GNR, cursor);
        mClusterManager.addItems(gnrItems);
    }

    protected void makeFirestationMarkers() {
        // Same flow, against the fire station table, whose coordinates are parsed from text.
        Cursor cursor = mResolver.query(MaiMobileContract.FirestationEntry.CONTENT_URI, null, null, null, "distance ASC");
        addMapMarkers(DataType.FIRESTATION, cursor);
        mClusterManager.addItems(firestationItems);
    }

    protected void makeRadarMarkers() {
        // Same flow, against the radar table, producing RadarClusterItem entries.
        Cursor cursor = mResolver.query(MaiMobileContract.RadarEntry.CONTENT_URI, null, null, null, "distance ASC");
        addMapMarkers(DataType.RADAR, cursor);
        mClusterManager.addItems(radarItems);
    }
}
