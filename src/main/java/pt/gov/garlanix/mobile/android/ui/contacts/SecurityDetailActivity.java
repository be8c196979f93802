/*
 * Shows one contact or occurrence as a vertical list of labelled rows. The activity hosts
 * SecurityDetailFragment and passes it the launching intent's extras unchanged as its arguments.
 * The fragment reads each BUNDLE_KEY_* value and adds one row for each non-empty string to its
 * container, in a fixed order. The phone, address and email rows are clickable and open a dialer,
 * a navigation app or an email chooser. The address row navigates to the latitude and longitude
 * extras, not to the address text.
 */
package pt.gov.garlanix.mobile.android.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.ui.BaseFragment;
import pt.gov.garlanix.mobile.android.util.IntentUtils;

public class SecurityDetailActivity extends AppCompatActivity {


    /**
     * Extra keys shared with callers such as SecurityListFragment. Each key feeds one row of the
     * detail list, except latitude and longitude, which are doubles read only by the address row's
     * click.
     */
    public static final String BUNDLE_KEY_PHONE = "detail_bundle:phone";
    public static final String BUNDLE_KEY_ADDRESS = "detail_bundle:address";
    public static final String BUNDLE_KEY_LATITUDE = "detail_bundle:latitude";
    public static final String BUNDLE_KEY_LONGITUDE = "detail_bundle:longitude";
    public static final String BUNDLE_KEY_EMAIL= "detail_bundle:email";
    public static final String BUNDLE_KEY_DESCRIPTION = "detail_bundle:description";
    public static final String BUNDLE_KEY_TIPOLOGY = "detail_bundle:tipology";
    public static final String BUNDLE_KEY_STATE = "detail_bundle:state";
    public static final String BUNDLE_KEY_OCCURRENCE_NUM = "detail_bundle:occurrence_num";
    public static final String BUNDLE_KEY_LOCALITY = "detail_bundle:locality";
    public static final String BUNDLE_KEY_SUBLOCALITY = "detail_bundle:sublocality";
    public static final String BUNDLE_KEY_ADMIN_AREA = "detail_bundle:admin_area";
    public static final String BUNDLE_KEY_DATE_TIME = "detail_bundle:date_time";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is replaced on every onCreate, including recreation, with a new instance
        // built from the same extras. Its arguments are the extras Bundle itself, which is null
        // when the intent carries no extras.
        setContentView(R.layout.activity_security_detail);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.detail_activity, SecurityDetailFragment.newInstance(getIntent().getExtras()))
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate is handled as a back press, so it returns to the
        // calling screen rather than to a declared parent activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the rows. It holds the container it appends to and the coordinates that the address
     * row's click reads later.
     */
    public static class SecurityDetailFragment extends BaseFragment {

        private LinearLayout mDetailContainer;
        /**
         * Set in populateData before any row exists and read at click time by the address row's
         * listener.
         */
        private double mLatitude;
        private double mLongitude;

        /**
         * Accepts any Bundle, or null; onActivityCreated skips population when the arguments are
         * null.
         */
        public static SecurityDetailFragment newInstance(Bundle args) {

            SecurityDetailFragment cFrag = new SecurityDetailFragment();
            cFrag.setArguments(args);
            return cFrag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View root = inflater.inflate(R.layout.security_detail_fragment, container, false);
            // Kept so populateData can append rows. Lifecycle order runs onCreateView before
            // onActivityCreated, so the container exists by the time rows are added.
            mDetailContainer = root.findViewById(R.id.detail_container);
            return root;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Rows are added only on a fresh start; when saved state is present, nothing is added
            // here.
            if (savedInstanceState == null) {

                Bundle args = getArguments();

                if (args != null) {
                    populateData(args);
                }

            }
        }

        /**
         * Each field is read with an empty-string default, so a missing key and an empty value
         * both drop the row. Rows appear in this order: description, phone, address, email,
         * tipology, state, occurrence number, locality, sublocality, admin area, then date and
         * time.
         */
        private void populateData(Bundle args) {


            String description = args.getString(BUNDLE_KEY_DESCRIPTION, "");


            if (!TextUtils.isEmpty(description)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_description_label),
                                description));

            }

            final String phone = args.getString(BUNDLE_KEY_PHONE, "");

            if (!TextUtils.isEmpty(phone)) {

                View view = inflateView(
                        mDetailContainer,
                        getString(R.string.detail_telephone_label),
                        phone,
                        R.drawable.ic_phone_black_24dp);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uri.fromParts encodes the number as the tel URI's scheme-specific part.
                        // ACTION_VIEW opens a dialer with the number filled in rather than placing
                        // the call.
                        Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", phone, null));
                        startActivity(phoneIntent);
                    }
                });

                mDetailContainer.addView(view);

            }

            final String address = args.getString(BUNDLE_KEY_ADDRESS, "");
            // A missing latitude or longitude extra reads as 0.
            mLatitude = args.getDouble(BUNDLE_KEY_LATITUDE);
            mLongitude = args.getDouble(BUNDLE_KEY_LONGITUDE);

            // Whether the row appears depends only on the address text, but the click uses only
            // the coordinates. An address without coordinate extras therefore navigates to
            // 0.0,0.0.
            if (!TextUtils.isEmpty(address)){

                View view = inflateView(
                        mDetailContainer,
                        getString(R.string.detail_address_label),
                        address,
                        R.drawable.ic_directions_black_24dp);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The doubles are appended in Java's default formatting, so latitude 38.7
                        // and longitude -9.1 give a destination of 38.7,-9.1.
                        String stringLatLong = "http://maps.google.com/maps?daddr="
                                + mLatitude + "," + mLongitude;

                        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(stringLatLong));
                        // The explicit class name pins the intent to the maps app's activity, so
                        // the handler check below fails when that app or that activity is absent.
                        navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        // When IntentUtils.hasHandler reports no handler for the pinned intent,
                        // the intent is replaced by one that opens the maps app's store listing in
                        // the store app's URL handler activity. startActivity then runs with
                        // whichever intent remains.
                        if (!IntentUtils.hasHandler(getContext(), navigation)) {
                            navigation = new Intent(Intent.ACTION_VIEW);
                            navigation.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
                            navigation.setClassName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                        }

                        startActivity(navigation);
                    }
                });

                mDetailContainer.addView(view);
            }

            final String email = args.getString(BUNDLE_KEY_EMAIL, "");

            // A literal N/A is treated like an empty value and produces no row.
            if (!TextUtils.isEmpty(email) && !email.equals("N/A")) {

                View view = inflateView(
                        mDetailContainer,
                        getString(R.string.detail_email_label),
                        email,
                        R.drawable.ic_email_black_24dp);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String text = "Corpo";
                        String subject = "Assunto";
                        // ACTION_SENDTO with a mailto URI narrows the chooser to email apps. The
                        // subject and body extras are fixed strings and do not depend on the
                        // entry.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));

                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text );
                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    }
                });

                mDetailContainer.addView(view);
            }

            // The remaining fields are plain rows with no icon and no click action.
            String tipology = args.getString(BUNDLE_KEY_TIPOLOGY, "");

            if (!TextUtils.isEmpty(tipology)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_tipology_label),
                                tipology));

            }

            String state = args.getString(BUNDLE_KEY_STATE, "");

            if (!TextUtils.isEmpty(state)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_state_label),
                                state));

            }

            String occurrence = args.getString(BUNDLE_KEY_OCCURRENCE_NUM, "");

            if (!TextUtils.isEmpty(occurrence)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_num_label),
                                occurrence));

            }

            String locality = args.getString(BUNDLE_KEY_LOCALITY, "");

            if (!TextUtils.isEmpty(locality)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_locality_label),
                                locality));

            }

            String subLocality = args.getString(BUNDLE_KEY_SUBLOCALITY, "");

            if (!TextUtils.isEmpty(subLocality)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_sublocality_label),
                                subLocality));

            }

            String adminArea= args.getString(BUNDLE_KEY_ADMIN_AREA, "");

            if (!TextUtils.isEmpty(adminArea)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_admin_area_label),
                                adminArea));

            }

            String date = args.getString(BUNDLE_KEY_DATE_TIME, "");

            if (!TextUtils.isEmpty(date)) {

                mDetailContainer.addView(
                        inflateView(
                                mDetailContainer,
                                getString(R.string.detail_occurrence_datetime_label),
                                date));

            }
        }

        /**
         * Passes -1 as the icon, which the four-argument version treats as no icon.
         */
        private View inflateView(ViewGroup detailContainer, String label, String text) {

            return inflateView(detailContainer, label, text, -1);
        }

        /**
         * The row is inflated against the container for its layout params but is not attached, so
         * the caller decides when to add it. The label, text and icon are set only when supplied;
         * otherwise the layout's defaults remain.
         */
        private View inflateView(ViewGroup detailContainer, String label, String text, Integer icon) {

            View view = getLayoutInflater().inflate(R.layout.detail_item_layout, detailContainer, false);

            if (!TextUtils.isEmpty(label)) {

                TextView viewLabel = view.findViewById(R.id.detail_item_label);
                viewLabel.setText(label);

            }

            if (!TextUtils.isEmpty(text)) {

                TextView viewText = view.findViewById(R.id.detail_item_text);
                viewText.setText(text);

            }

            // -1 is the no-icon value used by the three-argument overload; any other value is
            // taken as a drawable resource id.
            if (icon != -1) {

                ImageView imageView = view.findViewById(R.id.detail_item_image);
                imageView.setImageResource(icon);

            }

            return view;
        }

    }
}
