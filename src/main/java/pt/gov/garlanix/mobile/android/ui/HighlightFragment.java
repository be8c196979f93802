/*
 * Lists the highlighted services stored in the content provider and opens the matching feature
 * when a row is tapped. The adapter is created in onCreate with no cursor, attached to the
 * ListView in onCreateView, and filled when the loader started in onActivityCreated delivers rows
 * ordered by position. On a tap the row is mapped to a Services object, and its serviceId picks a
 * chooser dialog, a direct activity launch, or the service's URL opened through CustomTabsUtils.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.Services;
import pt.gov.garlanix.mobile.android.data.database.MaiMobileContract;
import pt.gov.garlanix.mobile.android.data.database.mapper.ServicesMapper;
import pt.gov.garlanix.mobile.android.ui.adultlocator.AdultLocatorActivity;
import pt.gov.garlanix.mobile.android.ui.childlocator.ChildLocatorActivity;
import pt.gov.garlanix.mobile.android.ui.firerisk.FireRiskActivity;
import pt.gov.garlanix.mobile.android.ui.occurrences.OccurrencesActivity;
import pt.gov.garlanix.mobile.android.ui.platecheck.PlateCheckActivity;
import pt.gov.garlanix.mobile.android.ui.safesummer.SafeSummerActivity;
import pt.gov.garlanix.mobile.android.util.CustomTabsUtils;

public class HighlightFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Created in onCreate rather than onCreateView, so the same adapter is reused when the view is
     * rebuilt; only its cursor changes.
     */
    private HighlightAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no cursor, so the list stays empty until onLoadFinished supplies one.
        mAdapter = new HighlightAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.highlights_listview_fragment, container, false);

        ListView listView = view.findViewById(R.id.listview_highlight);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader with id 0 and runs the query again each time the
        // activity is created, rather than reusing a previous result.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the services URI with the path segment "highlight" appended, sorted by the
        // position column in ascending order.
        return new CursorLoader(getActivity(), MaiMobileContract.ServicesEntry.CONTENT_URI.buildUpon().appendPath("highlight").build(), null, null, null, "position asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the adapter's previous cursor, if any, before showing the new one.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // For a cursor adapter, getItem returns the shared cursor moved to the tapped row, so the
        // mapper reads exactly that row.
        final Services mService = ServicesMapper.mapFrom((Cursor) mAdapter.getItem(position));

        // Service 2 opens a two-option chooser before ChildLocatorActivity starts.
        if (mService.serviceId == 2) {

            ArrayAdapter<String> items = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item,
                    new String[]{"Nominal", "Grupo"});

            AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setAdapter(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getActivity(), ChildLocatorActivity.class);

                    // which is the index of the tapped option, so "Grupo" gives 1 and sends
                    // TYPE_GROUP; any other index starts the activity without a "type" extra.
                    switch (which) {
                        case 0:
                            i.putExtra("type", ChildLocatorActivity.TYPE_NOMINAL);
                            break;
                        case 1:
                            i.putExtra("type", ChildLocatorActivity.TYPE_GROUP);
                            break;
                    }
                    startActivity(i);
                }
            });

            android.support.v7.app.AlertDialog alert = builder.create();

            alert.show();

        } else if (mService.serviceId == 3) {
            // Service 3 opens a three-option chooser for AdultLocatorActivity, with indexes 0 to 2
            // in the same order as the strings.
            ArrayAdapter<String> items = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item,
                    new String[]{"Pr\u00f3prio", "Cuidador",
                            "Institui\u00e7\u00e3o"});

            AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setAdapter(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getActivity(), AdultLocatorActivity.class);

                    // For example, tapping the third option gives which 2 and sends
                    // TYPE_INSTITUTION.
                    switch (which) {
                        case 0:
                            i.putExtra("type", AdultLocatorActivity.TYPE_NOMINAL);
                            break;
                        case 1:
                            i.putExtra("type", AdultLocatorActivity.TYPE_CARETAKER);
                            break;
                        case 2:
                            i.putExtra("type", AdultLocatorActivity.TYPE_INSTITUTION);
                            break;
                    }
                    startActivity(i);
                }
            });

            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        } else if (mService.serviceId == 4) {
            // Services 4, 1, 7 and 8 each open their own activity directly, without a chooser.
            startActivity(new Intent(getActivity(), SafeSummerActivity.class));
        } else if (mService.serviceId == 1) {
            final Intent intent = new Intent(getActivity(), PlateCheckActivity.class);
            startActivity(intent);
        } else if (mService.serviceId == 7) {
            startActivity(new Intent(getActivity(), OccurrencesActivity.class));
        } else if (mService.serviceId == 8) {
            startActivity(new Intent(getActivity(), FireRiskActivity.class));
        } else if (!TextUtils.isEmpty(mService.getUrl())) {
            CustomTabsUtils.processLink(getContext(), mService.getUrl());
        }
    }

    /**
     * Each row is inflated from list_services_row_item and bound from the current cursor row by
     * mapping it to a Services object.
     */
    static class HighlightAdapter extends ResourceCursorAdapter {

        HighlightAdapter(Context context, Cursor c) {
            // Flags 0 means the adapter registers no content observer and does not requery on its
            // own, so new data arrives only through the loader.
            super(context, R.layout.list_services_row_item, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = view.findViewById(R.id.services_list_icon);
            TextView title = view.findViewById(R.id.services_list_title);
            TextView desc = view.findViewById(R.id.services_list_description);
            final Services mService = ServicesMapper.mapFrom(cursor);

            desc.setText(mService.getDescription());
            title.setText(mService.getTitle());

            // The image is loaded from the service's link off the main thread and cross-faded into
            // the icon view.
            Glide.with(context).load(mService.getImageLink()).crossFade().into(icon);
        }
    }
}
