/*
 * Runs two kinds of queued work on an IntentService worker thread. An intent with
 * ACTION_UPDATE_DISTANCE recomputes the stored distance of every PSP, GNR, firestation and radar
 * row against a Location carried in the intent. Any other intent starts a sync: unless the last
 * one was under a day ago, it fetches five lists through FetchDataInterface and writes them
 * through the ContentResolver, recording the time in default SharedPreferences. Distances are
 * whole metres from Location.distanceTo, and 0 when no location is known. onCreate sets the fetch
 * interface, which only the sync path uses.
 */
package pt.gov.garlanix.mobile.android.data.sync;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.data.api.model.Firestation;
import pt.gov.garlanix.mobile.android.data.api.model.Gnr;
import pt.gov.garlanix.mobile.android.data.api.model.Psp;
import pt.gov.garlanix.mobile.android.data.api.model.Radar;
import pt.gov.garlanix.mobile.android.data.api.model.Services;
import pt.gov.garlanix.mobile.android.data.api.services.FetchDataInterface;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import pt.gov.garlanix.mobile.android.util.DbUtils;
import pt.gov.garlanix.mobile.android.util.UserLocationUtils;

import retrofit2.Response;

import timber.log.Timber;

public class SyncService extends IntentService {

    /**
     * Extra key for the Location parcelable sent with a distance-update intent.
     */
    public static final String USER_CURRENT_LOCATION = "sync_service:user_current_location";
    /**
     * Selects the distance branch in onHandleIntent; any other action, including none, runs the
     * sync path.
     */
    private static final String ACTION_UPDATE_DISTANCE = "action.distance";
    /**
     * Default-SharedPreferences key holding the time of the last recorded sync, in epoch seconds.
     */
    public static final String SYNC_PREF = "last_sync";
    // one day, in seconds
    private static final int SYNC_EXPIRATION = 86400;

    /**
     * Obtained from the application object in onCreate; its calls return objects whose execute()
     * yields a retrofit2 Response.
     */
    private FetchDataInterface maiMobileService;

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService calls onCreate before handling any intent, so the field is set before the
        // sync path runs.
        final MaiMobileApp app = MaiMobileApp.obtain(this);

        maiMobileService = app.getFetchDataInterface();
    }


    /**
     * Queues a distance recompute rather than doing it here. The Location is parcelled into the
     * intent and the work runs later on the service's worker thread, in order with other queued
     * intents.
     */
    public static void updateDistances(Context context, Location location) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_UPDATE_DISTANCE);
        intent.putExtra(USER_CURRENT_LOCATION, location);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        final String action = workIntent.getAction();

        final ContentResolver resolver = getContentResolver();

        if(ACTION_UPDATE_DISTANCE.equals(action)) {
            Timber.d("Updating distances");
            // If the extra is absent this is null, and every calculateDistance call then returns
            // 0, so all rows get distance 0.
            final Location location = workIntent.getParcelableExtra(USER_CURRENT_LOCATION);
            updateDistances(resolver, location);

        } else {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Seconds, the same unit as SYNC_EXPIRATION and the stored SYNC_PREF value.
            final long time = System.currentTimeMillis()/1000;

            final long lastSync = preferences.getLong(SYNC_PREF, -1);
            // -1 means no sync has been recorded. Example: lastSync 1000 and time 50000 give 49000
            // < 86400, so nothing happens; at time 90000 the gap is 89000, so the sync runs.
            if(lastSync != -1 && (time - lastSync) < SYNC_EXPIRATION) {
                Timber.d("Data recent. No need to sync.");
                return;
            }

            Timber.d("Needs sync.");

            // Each call blocks through execute(). A non-successful HTTP code is only logged and
            // the next list is still fetched, while an IOException from any call skips the
            // remaining fetches and the timestamp update.
            try {
                Response<List<Gnr>> gnrsResponse = maiMobileService.getGnr().execute();
                if (gnrsResponse.isSuccessful()) {
                    gnrInsert(gnrsResponse.body(), resolver);
                } else {
                    Timber.w("Code: %d", gnrsResponse.code());
                }

                Response<List<Psp>> pspsResponse = maiMobileService.getPsp().execute();

                if (pspsResponse.isSuccessful()) {
                    pspInsert(pspsResponse.body(), resolver);
                } else {
                    Timber.w("Code: %d", pspsResponse.code());
                }

                Response<List<Firestation>> fstResponse = maiMobileService.getFirestations().execute();

                if (fstResponse.isSuccessful()) {
                    firestationInsert(fstResponse.body(), resolver);
                } else {
                    Timber.w("Code: %d", fstResponse.code());
                }

                Response<List<Radar>> rdrResponse = maiMobileService.getRadars().execute();

                if (rdrResponse.isSuccessful()) {
                    radarInsert(rdrResponse.body(), resolver);
                } else {
                    Timber.w("Code: %d", rdrResponse.code());
                }

                Response<List<Services>> srcResponse = maiMobileService.getServices().execute();
                if (srcResponse.isSuccessful()) {
                    serviceInsert(srcResponse.body(), resolver);
                } else {
                    Timber.w("Code: %d", srcResponse.code());
                }

                // Reached once all five calls return without an IOException, whatever their HTTP
                // codes, so another sync within a day is skipped.
                preferences.edit().putLong(SYNC_PREF, time).apply();
                Timber.d("New last sync: %d", time);
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
            }
        }
    }

    /**
     * Gathers one update per row from four tables into a single list and applies them together.
     * Each row's lat and long are read as strings, turned into a distance in metres from the given
     * location, and written back to that row's distance column, matched by _id.
     */
    private void updateDistances(final ContentResolver resolver, final Location location) {

        Cursor cursorPsp = resolver.query(MaiMobileContract.PspEntry.CONTENT_URI,
                new String [] {"_id", "lat", "long"},
                null, null, null);

        ArrayList<ContentProviderOperation> updates = new ArrayList<>();
        ContentProviderOperation.Builder op;

        // moveToNext starts before the first row, so every row is visited and an empty table adds
        // nothing.
        while (cursorPsp.moveToNext()){
            op = ContentProviderOperation.newUpdate(MaiMobileContract.PspEntry.CONTENT_URI);

            String latitude = DbUtils.getString(cursorPsp, "lat");
            String longitude = DbUtils.getString(cursorPsp, "long");

            Long id = DbUtils.getLong(cursorPsp, "_id");

            int distance = calculateDistance(latitude, longitude, location);
            // The id is concatenated into the selection, so each operation touches only the row it
            // was read from.
            op.withValue("distance", distance)
                    .withSelection("_id=" + id, null);

            updates.add(op.build());
        }

        // Each cursor is closed before the next table is queried.
        cursorPsp.close();

        // Same pattern as the PSP loop, for the GNR table.
        Cursor cursorGnr = resolver.query(MaiMobileContract.GnrEntry.CONTENT_URI,
                new String [] {"_id", "lat", "long"},
                null, null, null);

        while (cursorGnr.moveToNext()){
            op = ContentProviderOperation.newUpdate(MaiMobileContract.GnrEntry.CONTENT_URI);

            String latitude = DbUtils.getString(cursorGnr, "lat");
            String longitude = DbUtils.getString(cursorGnr, "long");

            Long id = DbUtils.getLong(cursorGnr, "_id");

            int distance = calculateDistance(latitude, longitude, location);
            op.withValue("distance", distance)
                    .withSelection("_id=" + id, null);

            updates.add(op.build());
        }

        cursorGnr.close();

        // Same pattern again, for the firestation table.
        Cursor cursorFs = resolver.query(MaiMobileContract.FirestationEntry.CONTENT_URI,
                new String [] {"_id", "lat", "long"},
                null, null, null);

        while (cursorFs.moveToNext()){
            op = ContentProviderOperation.newUpdate(MaiMobileContract.FirestationEntry.CONTENT_URI);

            String latitude = DbUtils.getString(cursorFs, "lat");
            String longitude = DbUtils.getString(cursorFs, "long");

            Long id = DbUtils.getLong(cursorFs, "_id");

            int distance = calculateDistance(latitude, longitude, location);
            op.withValue("distance", distance)
                    .withSelection("_id=" + id, null);

            updates.add(op.build());
        }

        cursorFs.close();


        // Same pattern again, for the radar table.
        Cursor cursorRadars = resolver.query(MaiMobileContract.RadarEntry.CONTENT_URI,
                new String [] {"_id", "lat", "long"},
                null, null, null);

        while (cursorRadars.moveToNext()){
            op = ContentProviderOperation.newUpdate(MaiMobileContract.RadarEntry.CONTENT_URI);

            String latitude = DbUtils.getString(cursorRadars, "lat");
            String longitude = DbUtils.getString(cursorRadars, "long");

            Long id = DbUtils.getLong(cursorRadars, "_id");

            int distance = calculateDistance(latitude, longitude, location);
            op.withValue("distance", distance)
                    .withSelection("_id=" + id, null);

            updates.add(op.build());
        }

        cursorRadars.close();

        // Every table was empty, so there is nothing to apply.
        if (updates.size() == 0){
            return;
        }

        Timber.d("Updating distance of %d records", updates.size());

        try {
            // All collected updates go in one applyBatch call on this authority; a RemoteException
            // or OperationApplicationException is logged and not rethrown.
            resolver.applyBatch("pt.gov.garlanix.mobile.android", updates);
        } catch (RemoteException | OperationApplicationException e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Builds an array of the same length as the list, one slot per index, and sends it in a single
     * bulkInsert. Items whose coordinates fail UserLocationUtils.validateGPs get no values built
     * for their slot.
     */
    private void gnrInsert(final List<Gnr> gnrs, final ContentResolver resolver) {
        int size = gnrs.size();
        ContentValues[] bulkInsert = new ContentValues[size];
        Gnr gnr;
        ContentValues cv;
        for (int i = 0; i < size; i++) {
            gnr = gnrs.get(i);
            if(UserLocationUtils.validateGPs(gnr.latitude, gnr.longitude)) {
                cv = new ContentValues();

                cv.put("name", gnr.getName());
                cv.put("gnr_id", gnr.id);
                cv.put("lat", gnr.latitude);
                cv.put("long", gnr.longitude);
                cv.put("telephone", gnr.telephone);
                cv.put("email", gnr.email);
                cv.put("address", gnr.address);

                // Measured against the app's current user location, or 0 when none is known.
                int distance = calculateDistance(gnr.latitude, gnr.longitude);
                cv.put("distance", distance);
                bulkInsert[i] = cv;
            }
        }
        resolver.bulkInsert(MaiMobileContract.GnrEntry.CONTENT_URI, bulkInsert);
    }

    /**
     * Inserts each service with its own insert call instead of a bulk array, with no coordinate
     * check and no distance column.
     */
    private void serviceInsert(final List<Services> services, final ContentResolver contentResolver) {
        ContentValues cv;
        for (Services service : services) {
            cv = new ContentValues();

            cv.put("services_id", service.serviceId);
            cv.put("description", service.description);
            // highlighted and position are written here, although ServicesMapper does not read
            // them.
            cv.put("highlighted", service.highlight);
            cv.put("position", service.position);
            cv.put("title", service.title);
            cv.put("url", service.url);
            cv.put("image", service.imageLink);

            contentResolver.insert(MaiMobileContract.ServicesEntry.CONTENT_URI, cv);
        }
    }

    /**
     * Same approach as gnrInsert: one slot per list index, filled only for items that pass
     * validateGPs, then one bulkInsert.
     */
    private void pspInsert(final List<Psp> psps, final ContentResolver resolver) {
        int size = psps.size();
        ContentValues[] bulkInsert = new ContentValues[size];
        Psp psp;
        ContentValues cv;
        for (int i = 0; i < size; i++) {
            psp = psps.get(i);
            if(UserLocationUtils.validateGPs(psp.latitude, psp.longitude)) {
                cv = new ContentValues();

                cv.put("name", psp.getName());
                cv.put("psp_id", psp.id);
                cv.put("lat", psp.latitude);
                cv.put("long", psp.longitude);
                cv.put("telephone", psp.telephone);
                cv.put("description", psp.description);
                cv.put("address", psp.address);

                // 0 when the app has no current location.
                int distance = calculateDistance(psp.latitude, psp.longitude);
                cv.put("distance", distance);

                bulkInsert[i] = cv;
            }
        }
        resolver.bulkInsert(MaiMobileContract.PspEntry.CONTENT_URI, bulkInsert);
    }

    /**
     * Same approach as gnrInsert, adding the entity column; items that fail validateGPs get no
     * values.
     */
    private void firestationInsert(final List<Firestation> firestations, final ContentResolver contentResolver) {
        int size = firestations.size();
        ContentValues[] bulkInsert = new ContentValues[size];
        Firestation firestation;
        ContentValues cv;

        for (int i = 0; i < size; i++) {
            firestation = firestations.get(i);
            if(UserLocationUtils.validateGPs(firestation.latitude, firestation.longitude)) {
                cv = new ContentValues();
                cv.put("name", firestation.getName());
                cv.put("firestation_id", firestation.id);
                cv.put("lat", firestation.latitude);
                cv.put("long", firestation.longitude);
                cv.put("telephone", firestation.telephone);
                cv.put("entity", firestation.entity);
                cv.put("email", firestation.email);
                cv.put("address", firestation.address);

                int distance = calculateDistance(firestation.latitude, firestation.longitude);
                cv.put("distance", distance);

                bulkInsert[i] = cv;
            }
        }

        contentResolver.bulkInsert(MaiMobileContract.FirestationEntry.CONTENT_URI, bulkInsert);
    }

    /**
     * Same approach as gnrInsert, for radars, which store route and route_position instead of
     * contact fields.
     */
    private void radarInsert(final List<Radar> radars, final ContentResolver contentResolver) {
        int size = radars.size();
        ContentValues[] bulkInsert = new ContentValues[size];
        ContentValues cv;
        Radar radar;
        for (int i = 0; i < size; i++) {
            radar = radars.get(i);
            if(UserLocationUtils.validateGPs(radar.latitude, radar.longitude)) {
                cv = new ContentValues();
                cv.put("radar_id", radar.id);
                cv.put("lat", radar.latitude);
                cv.put("long", radar.longitude);
                cv.put("route", radar.route);
                cv.put("route_position", radar.routePosition);

                int distance = calculateDistance(radar.latitude, radar.longitude);
                cv.put("distance", distance);

                bulkInsert[i] = cv;
            }
        }
        contentResolver.bulkInsert(MaiMobileContract.RadarEntry.CONTENT_URI, bulkInsert);
    }

    /**
     * Looks up the app's UserLocationUtils on every call and measures against its current
     * location; returns 0 when the helper or its location is null.
     */
    private int calculateDistance(final String latitude, final String longitude) {
        final MaiMobileApp app = MaiMobileApp.obtain(this);
        final UserLocationUtils locationUtils = app.getUserLocationHelper();

        if(locationUtils != null && locationUtils.getLocation() != null) {
            return calculateDistance(latitude, longitude, locationUtils.getLocation());
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when there is no reference location; otherwise parses the coordinates and returns
     * the straight distance in metres.
     */
    private int calculateDistance(final String latitude, final String longitude, final Location location) {
        if(location == null) {
            return 0;
        }

        Location locationPointed = new Location("a");
        // A comma decimal separator is accepted: "38,72" becomes "38.72" before parsing.
        locationPointed.setLatitude(Double.parseDouble(latitude.replace(",", ".")));
        locationPointed.setLongitude(Double.parseDouble(longitude.replace(",", ".")));
        // distanceTo gives float metres, and the cast truncates, so 1234.9 m is stored as 1234.
        return (int)location.distanceTo(locationPointed);
    }

}
