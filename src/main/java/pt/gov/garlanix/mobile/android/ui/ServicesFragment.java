/*
 * Lists services from the local content provider and opens the matching screen when one is tapped.
 * A CursorLoader queries the services table ordered by position, and the resulting cursor is
 * swapped into a ResourceCursorAdapter. Each row is mapped with ServicesMapper both for binding
 * and for handling clicks. Clicks dispatch on the service id: some open a chooser dialog that sets
 * a "type" extra, others open an activity directly, and any other service with a URL opens that
 * link.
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

public class ServicesFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Created once per fragment instance in onCreate, so it survives view recreation; it holds no
     * cursor until the loader delivers one, and the list is empty until then.
     */
    private ServicesAdapter mAdapter;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ServicesAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.services_listview_fragment,
                container, false);

        ListView listView = rootView.findViewById(R.id.listview_services);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load listview data
        // restartLoader starts a fresh query even when a loader with id 0 already exists, so the
        // list is reloaded every time the activity is created.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection and selection return every column of every row, sorted ascending by the
        // position column.
        return new CursorLoader(
                getActivity(),
                MaiMobileContract.ServicesEntry.CONTENT_URI,
                null,
                null,
                null,
                "position asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor swaps in the new cursor and closes the previous one.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter item at this position is its cursor moved to that row, so the mapper reads
        // the row that was tapped.
        Services service = ServicesMapper.mapFrom(((Cursor) mAdapter.getItem(position)));

        // Ids 1, 2, 3, 4, 7 and 8 have their own handling; every other id falls through to the URL
        // case.
        if(service.serviceId == 2){

            // The dialog index picks the "type" extra: index 0 gives 2 and index 1 gives 3.
            final String[] options = { "Nominal", "Grupo"};
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getActivity());

            ArrayAdapter<CharSequence> a = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, options);
            builder.setAdapter(a, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), ChildLocatorActivity.class);

                    switch (which){
                        case 0:
                            intent.putExtra("type", ChildLocatorActivity.TYPE_NOMINAL);
                            break;
                        case 1:
                            intent.putExtra("type", ChildLocatorActivity.TYPE_GROUP);
                            break;
                    }

                    startActivity(intent);
                }
            });
            android.support.v7.app.AlertDialog d = builder.create();
            d.show();

        } else if (service.serviceId == 3) {

            // Index 0 gives type 2, index 1 gives 3 and index 2 gives 4; any other index starts
            // the activity without a "type" extra.
            final String[] options = { "Próprio", "Cuidador", "Instituição" };
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(getActivity());

            ArrayAdapter<CharSequence> a = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, options);
            builder.setAdapter(a, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), AdultLocatorActivity.class);

                    switch (which){
                        case 0:
                            intent.putExtra("type", AdultLocatorActivity.TYPE_NOMINAL);
                            break;
                        case 1:
                            intent.putExtra("type", AdultLocatorActivity.TYPE_CARETAKER);
                            break;
                        case 2:
                            intent.putExtra("type", AdultLocatorActivity.TYPE_INSTITUTION);
                            break;
                    }

                    startActivity(intent);
                }
            });
            android.support.v7.app.AlertDialog d = builder.create();
            d.show();

        } else if(service.serviceId == 4){
            Intent intent = new Intent(getActivity(), SafeSummerActivity.class);
            startActivity(intent);
        } else if (service.serviceId == 1) {
            Intent intent = new Intent(getActivity(), PlateCheckActivity.class);
            startActivity(intent);
        } else if (service.serviceId == 7) {
            Intent intent = new Intent(getActivity(), OccurrencesActivity.class);
            startActivity(intent);
        } else if (service.serviceId == 8) {
            Intent intent = new Intent(getActivity(), FireRiskActivity.class);
            startActivity(intent);
        } else {
            // An empty or null URL makes the tap do nothing.
            if (!TextUtils.isEmpty(service.getUrl())) {
                CustomTabsUtils.processLink(getContext(), service.getUrl());
            }
        }
    }

    /**
     * A {@link ResourceCursorAdapter} to store services list items
     */
    static class ServicesAdapter extends ResourceCursorAdapter {

        /**
         * Constructor
         *
         * @param context
         * @param c       cursor with services list items data to be displayed
         */
        ServicesAdapter(Context context, Cursor c) {
            // Flags 0 turn off both automatic requery and content-observer registration, so new
            // data arrives only through the loader.
            super(context, R.layout.list_services_row_item, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Views are looked up on every bind, since this adapter keeps no view holder.
            ImageView icon = view.findViewById(R.id.services_list_icon);
            TextView title = view.findViewById(R.id.services_list_title);
            TextView description = view.findViewById(R.id.services_list_description);

            // The mapper reads whichever row the cursor is currently positioned on.
            Services service = ServicesMapper.mapFrom(cursor);
            description.setText(service.getDescription());
            title.setText(service.getTitle());

            // Load image using Glide
            Glide.with(context).load(service.getImageLink()).crossFade().into(icon);
        }
    }
}
