/*
 * Runs the adults step of a stepper flow. It lists the AdultModel entries held by the hosting
 * AdultLocatorActivity, lets the user add one through AdultEditor, and keeps an end date in a text
 * view. The adapter is filled from the activity's model in onCreate and is attached to the list
 * only in onViewCreated, after the views are bound. AdultEditor is launched for result under
 * ADULT_REQUEST, with ACTION_INSERT from the add button or ACTION_EDIT from a row click, and
 * onActivityResult adds inserted adults and replaces edited ones. verifyStep decides whether the
 * step can be left and copies the end date, with its dashes removed, into the shared model.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Calendar;
import java.util.Locale;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.ui.adapter.BindableRecyclerAdapter;

/**
 * Collect adult data and end location date
 */
public class StepAdultsFragment extends Fragment implements Step, BindableRecyclerAdapter.ItemClickListener<AdultModel> {

    /**
     * Request code used for both insert and edit launches; the action on the returned intent tells
     * them apart.
     */
    private static final int ADULT_REQUEST = 2;

    @BindView(R.id.recycler_view)
    RecyclerView adultList;

    @BindView(R.id.title)
    TextView titleView;

    @BindView(R.id.end_date)
    TextView endDate;

    /**
     * Created in onCreate, before any view exists, and never reset in onCreateView, so the same
     * adapter is reused when the view is rebuilt.
     */
    private AdultAdapter adultAdapter;

    /** The adult last sent to the editor with ACTION_EDIT; its returned copy replaces it. */
    private AdultModel editedAdult;


    public StepAdultsFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adultAdapter = new AdultAdapter(this);
        // The cast means only an AdultLocatorActivity can host this fragment; any other host
        // throws ClassCastException here.
        AdultLocatorActivity activity = (AdultLocatorActivity) getActivity();
        adultAdapter.changeData(activity.getAdultLocatorModel().adultModels);
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // With no adults the step fails, and the stepper passes the returned error to onError.
        if (adultAdapter.getItemCount() == 0) {
            return new VerificationError("Pelo menos um adulto é obrigatório");
        }

        // The text has the form yyyy-MM-dd, so dropping the dashes stores eight digits in yyyyMMdd
        // order; for example, month 03 and day 07 become the year followed by 0307.
        AdultLocatorActivity activity = (AdultLocatorActivity) getActivity();

        // get end location day
        activity.getAdultLocatorModel().endDate = endDate.getText().toString().replace("-","");

        return null;
    }

    @OnClick(R.id.fab)
    public void onPlusClick() {
        Intent intent = new Intent(getActivity(), AdultEditor.class);
        intent.setAction(Intent.ACTION_INSERT);

        // Calling the fragment's own startActivityForResult sends the result back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, ADULT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only for RESULT_OK results of this request; cancelled results and other
        // request codes go to the superclass.
        if (requestCode == ADULT_REQUEST && resultCode == Activity.RESULT_OK) {
            if (Intent.ACTION_INSERT.equals(data.getAction())) {
                // The editor must return the new adult as a Parcelable extra under the key
                // "adult".
                AdultModel newAdult = data.getParcelableExtra("adult");
                adultAdapter.addItem(newAdult);
            } else if (Intent.ACTION_EDIT.equals(data.getAction())) {
                // As in the children step, the edited entry is removed and its copy appended.
                int position = adultAdapter.getPosition(editedAdult);
                if (position != -1) {
                    adultAdapter.removePosition(position);
                    adultAdapter.addItem(data.<AdultModel>getParcelableExtra("adult"));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_locator_childs, container, false);
        ButterKnife.bind(this, view);
        // Must run after ButterKnife.bind because it writes to endDate; since it runs on every
        // view creation, a picked end date goes back to the default whenever the view is rebuilt.
        setMaxEndDate();
        return view;
    }

    /**
     * Sets the end date to today two years ahead. Calendar.MONTH is zero-based, so month index 0
     * is printed as 01 and index 11 as 12.
     */
    private void setMaxEndDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) + 2;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Locale.UK keeps the digits ASCII whatever the device locale, and both the substring
        // parsing in onEndDateClicked and the dash removal in verifyStep rely on that.
        endDate.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, day));
    }

    @OnClick(R.id.end_date)
    public void onEndDateClicked() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The fixed offsets expect the yyyy-MM-dd text written by this class: characters 0 to 3
        // are the year, 5 to 6 the month and 8 to 9 the day. The month is shifted back to
        // zero-based for the picker, so 03 becomes 2.
        String currentDate = endDate.getText().toString();
        if (!currentDate.isEmpty()) {
            year = Integer.parseInt(currentDate.substring(0, 4));
            month = Integer.parseInt(currentDate.substring(5, 7)) - 1;
            day = Integer.parseInt(currentDate.substring(8, 10));
        }

        // The picker opens on the date in the text, or on today when the text is empty.
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), 0,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        endDate.setText(String.format(Locale.UK, "%d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay));
                    }
                }, year, month, day);

        // Limits picking to the same moment two years ahead, matching the default from
        // setMaxEndDate; no minimum date is set.
        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) + 2);
        datePicker.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        datePicker.show();
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter built in onCreate is attached here because adultList is bound only in
        // onCreateView.
        adultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adultList.setAdapter(adultAdapter);

        titleView.setText("Dados relativos ao(s) adulto(s)");
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdultModel adult) {
        // Sends the clicked adult under the same "adult" key and request code that inserts use.
        Intent intent = new Intent(getActivity(), AdultEditor.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("adult", adult);
        editedAdult = adult;

        startActivityForResult(intent, ADULT_REQUEST);
    }

    /**
     * Shows each adult in a two-line platform row; row clicks reach the fragment through the
     * listener passed to the base adapter.
     */
    static class AdultAdapter extends BindableRecyclerAdapter<AdultModel, AdultAdapter.AdultViewHolder> {
        AdultAdapter(ItemClickListener<AdultModel> listener) {
            super(listener);
        }

        @Override
        public AdultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new AdultViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(AdultViewHolder holder, int position) {
            // The base class binding runs first, and then the row text is filled.
            super.onBindViewHolder(holder, position);
            holder.bindTo(getItems().get(position));
        }

        class AdultViewHolder extends ViewHolder {
            @BindView(android.R.id.text1)
            TextView nameView;

            @BindView(android.R.id.text2)
            TextView ageView;

            AdultViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            void bindTo(final AdultModel adult) {
                // text1 shows the adult's name and text2 shows the dateBirth string as stored.
                nameView.setText(adult.name);
                ageView.setText(adult.dateBirth);
            }
        }
    }
}
