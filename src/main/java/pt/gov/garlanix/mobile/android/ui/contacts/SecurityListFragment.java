/*
 * Lists security contacts of one category, nearest first, from a content provider through a cursor
 * loader. The current category is held as a loader id: onFilteredChanged sets it from the menu
 * choice, updateFilter sets the search text, and both restart that loader. onCreateLoader builds
 * the query from the id and the text. onLoadFinished passes results for the current id to the
 * adapter together with that id, and the adapter stores it in cursorLoaderId. Rows are therefore
 * drawn and clicks handled for the category the cursor actually holds. Clicking a fire station or
 * GnrPsp row opens SecurityDetailActivity; radar rows open nothing.
 */
package pt.gov.garlanix.mobile.android.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.Firestation;
import pt.gov.garlanix.mobile.android.data.api.model.Radar;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import pt.gov.garlanix.mobile.android.data.database.mapper.FirestationMapper;
import pt.gov.garlanix.mobile.android.data.database.mapper.RadarMapper;
import pt.gov.garlanix.mobile.android.ui.BaseFragment;
import pt.gov.garlanix.mobile.android.util.DbUtils;

public class SecurityListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SecurityFragment.OnFilterChangedListener {

    /**
     * Loader ids double as the category marker; bindView and clicks branch on cursorLoaderId.
     */
    private static int LOADER_GNRPSP = 1;
    private static int LOADER_FIRESTATION = 2;
    private static int LOADER_RADAR = 3;

    /**
     * Distances are divided by this value using integer division, so 2500 shows as 2 kms and 999
     * as 0 kms.
     */
    private static final int KM_TO_METER_RATIO = 1000;

    private ListView list;
    private SecurityListAdapter securityListAdapter;

    /**
     * Search text from the host's search view; null or empty means no selection is applied.
     */
    private String filter;
    /**
     * The category requested from the loader manager. It can differ from cursorLoaderId until the
     * new load finishes.
     */
    private int loaderId = LOADER_GNRPSP;
    /**
     * The category of the cursor the adapter holds, which rows are read and clicked as.
     */
    private int cursorLoaderId = LOADER_GNRPSP;

    /**
     * Restarts the current category's loader so that onCreateLoader rebuilds the selection from
     * the new text.
     */
    public void updateFilter(String filter) {

        this.filter = filter;
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with no cursor and lives as long as the fragment, so it survives view
        // recreation and is reattached in onCreateView.
        securityListAdapter = new SecurityListAdapter(getActivity(), null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.security_listview_fragment, container, false);

        list = root.findViewById(R.id.listview_security);
        list.setAdapter(securityListAdapter);

        return root;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Cursor c = (Cursor) securityListAdapter.getItem(position);

                // Branches on cursorLoaderId rather than loaderId, so the row is read with the
                // columns of the cursor actually shown.
                if (cursorLoaderId != LOADER_RADAR) {

                    if (cursorLoaderId == LOADER_FIRESTATION) {
                        Firestation firestation = FirestationMapper.mapFrom(c);

                        // Coordinates are stored as text that may use a decimal comma. The comma
                        // is swapped for a dot before parsing, so 38,7 becomes 38.7.
                        Intent intent = new Intent(getActivity(), SecurityDetailActivity.class)
                                .putExtra(SecurityDetailActivity.BUNDLE_KEY_DESCRIPTION, firestation.getName())
                                .putExtra(SecurityDetailActivity.BUNDLE_KEY_ADDRESS, firestation.address)
                                .putExtra(SecurityDetailActivity.BUNDLE_KEY_PHONE, firestation.telephone)
                                .putExtra(SecurityDetailActivity.BUNDLE_KEY_LATITUDE, Double.valueOf(firestation.latitude.replace(",", ".")))
                                .putExtra(SecurityDetailActivity.BUNDLE_KEY_LONGITUDE, Double.valueOf(firestation.longitude.replace(",", ".")))
                                .putExtra(SecurityDetailActivity.BUNDLE_KEY_EMAIL, firestation.email);
                        startActivity(intent);
                    } else {
                        if (cursorLoaderId == LOADER_GNRPSP) {

                            // For this category the coordinates come straight from the lat and
                            // long columns as doubles, and the name column also fills the
                            // description row.
                            Intent intent = new Intent(getActivity(), SecurityDetailActivity.class)
                                    .putExtra("NAME", DbUtils.getString(c, "name"))
                                    .putExtra(SecurityDetailActivity.BUNDLE_KEY_ADDRESS, DbUtils.getString(c, "address"))
                                    .putExtra(SecurityDetailActivity.BUNDLE_KEY_PHONE, DbUtils.getString(c, "telephone"))
                                    .putExtra(SecurityDetailActivity.BUNDLE_KEY_LATITUDE, DbUtils.getDouble(c, "lat"))
                                    .putExtra(SecurityDetailActivity.BUNDLE_KEY_LONGITUDE, DbUtils.getDouble(c, "long"))
                                    .putExtra(SecurityDetailActivity.BUNDLE_KEY_EMAIL, DbUtils.getString(c, "email"));
                            intent.putExtra(SecurityDetailActivity.BUNDLE_KEY_DESCRIPTION, DbUtils.getString(c, "name"));

                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // restartLoader, rather than initLoader, runs a fresh query for the current category and
        // text each time the activity is created.
        getLoaderManager().restartLoader(loaderId, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The text is wrapped in wildcards for a substring match, so the filter Lis gives the
        // pattern %Lis%.
        String selection = TextUtils.isEmpty(filter) ? null : "name LIKE ?";
        String[] selectionArgs = !TextUtils.isEmpty(filter) ? new String[]{"%" + filter + "%"} : null;

        // Records which category is being loaded.
        this.loaderId = id;

        if (loaderId == LOADER_RADAR) {

            // Radars match the text against their route instead of the name, reusing the same
            // single-pattern arguments.
            selection = !TextUtils.isEmpty(filter) ? "route LIKE ?": null;

            return new CursorLoader(getActivity(),
                    MaiMobileContract.RadarEntry.CONTENT_URI, null,
                    selection,
                    selectionArgs,
                    "distance ASC ");
        } else if (loaderId == LOADER_FIRESTATION) {

            return new CursorLoader(getActivity(),
                    MaiMobileContract.FirestationEntry.CONTENT_URI, null,
                    selection,
                    selectionArgs,
                    "distance ASC ");
        } else {

            // The combined query receives the pattern twice, while the selection stays the
            // single-placeholder name clause.
            String[] allSelectionArgs = !TextUtils.isEmpty(filter) ? new String[]{"%" + filter + "%", "%" + filter + "%"} : null;

            return new CursorLoader(getActivity(),
                    MaiMobileContract.BASE_CONTENT_URI.buildUpon().appendPath("all").build(), null,
                    selection,
                    allSelectionArgs,
                    "distance ASC ");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A closed cursor is skipped so the adapter never gets one it cannot read, and so are the
        // reloads of loaders left from categories no longer chosen.
        if (!data.isClosed() && loader.getId() == loaderId)
            securityListAdapter.changeCursor(data, loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private class SecurityListAdapter extends ResourceCursorAdapter {


        SecurityListAdapter(Context context, Cursor c) {
            super(context, R.layout.list_security_row_item, c, 0);
        }

        /**
         * The id is stored before the swap, so any bind triggered by the swap already uses the new
         * category. The base changeCursor closes the previous cursor.
         */
        void changeCursor(Cursor cursor, int id) {

            cursorLoaderId = id;
            super.changeCursor(cursor);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView distance = view.findViewById(R.id.security_list_distance);

            ImageView icon = view.findViewById(R.id.security_list_icon);

            TextView name = view.findViewById(R.id.security_list_name);

            // Each category reads different columns. Radar rows show the route and position joined
            // by a space, fire station rows show their mapped name, and the combined list shows
            // its name column.
            if (cursorLoaderId == LOADER_RADAR) {
                Radar radar = RadarMapper.mapFrom(cursor);

                String fullRoad = radar.route.concat(" ").concat(radar.routePosition);

                int distanceInt = DbUtils.getInt(cursor, "distance");

                icon.setImageResource(R.drawable.ic_radar);



                distance.setText((distanceInt / KM_TO_METER_RATIO) +" kms");
                name.setText(fullRoad);
            } else if (cursorLoaderId == LOADER_FIRESTATION) {
                String fullName = FirestationMapper.mapFrom(cursor).name;
                int distanceInt = DbUtils.getInt(cursor, "distance");

                icon.setImageResource(R.drawable.ic_firestation);

                distance.setText((distanceInt / KM_TO_METER_RATIO) +" kms");
                name.setText(fullName);
            } else {
                String stationName = DbUtils.getString(cursor, "name");
                int distanceInt = DbUtils.getInt(cursor, "distance");

                int type = DbUtils.getInt(cursor, "type");

                // A type of 0 gets the ic_psp icon, and any other value gets ic_gnr.
                icon.setImageResource(type == 0 ? R.drawable.ic_psp : R.drawable.ic_gnr);
                distance.setText((distanceInt / KM_TO_METER_RATIO) +" kms");
                name.setText(stationName);
            }

        }
    }

    @Override
    public void onFilteredChanged(SecurityFilterType securityFilterType) {

        switch (securityFilterType) {
            case GnrPsp:
                loaderId = LOADER_GNRPSP;
                break;
            case Firestation:
                loaderId = LOADER_FIRESTATION;
                break;
            case Radar:
                loaderId = LOADER_RADAR;
                break;
        }

        // Without an attached host the loader manager is not used. The new id is still kept, and
        // onActivityCreated loads it once the view exists.
        if (isAdded())
            getLoaderManager().restartLoader(loaderId, null, this);
    }
}
