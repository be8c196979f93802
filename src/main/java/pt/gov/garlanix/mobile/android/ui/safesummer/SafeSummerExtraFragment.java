/*
 * Second wizard step. It collects an absence period, alarm details and a contact, checks them in
 * verifyStep, and stores them in the host activity's SafeSummerModel only when every required
 * field is filled. Dates are picked with DatePickerDialog and kept as yyyy-MM-dd text in the date
 * views. That text is both what gets sent and what reopens the picker at the chosen day. The
 * has-alarm switch shows or hides the alarm-centre field, and decides whether that field is
 * required and sent.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import java.util.Calendar;
import java.util.Locale;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.ui.BaseStepFragment;

public class SafeSummerExtraFragment extends BaseStepFragment implements Step {

    @BindView(R.id.begin_date)
    TextView beginDate;

    @BindView(R.id.end_date)
    TextView endDate;

    /**
     * Hidden with GONE while the alarm switch is off, so the alarm-centre row takes no space in
     * the layout.
     */
    @BindView(R.id.central_alarm_container)
    View centralAlarmViewContainer;

    @BindView(R.id.central_alarm)
    TextView centralAlarmView;

    @BindView(R.id.has_alarm)
    Switch hasAlarmView;

    @BindView(R.id.has_requests)
    Switch hasRequestsView;

    @BindView(R.id.absenceContact)
    EditText absenceContactView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safe_summer_extra, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.begin_date)
    public void onBeginDateClicked() {
        // The picker opens on today unless a date has already been chosen.
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Start the picker at the previously chosen date (yyyy-MM-dd), if any
        final String dateText = beginDate.getText().toString();
        // Reads the text written by the listener below at fixed offsets 0-3, 5-6 and 8-9. The
        // month is reduced by 1 because Calendar and DatePicker count months from 0.
        if(!dateText.isEmpty()) {
            year = Integer.parseInt(dateText.substring(0, 4));
            month = Integer.parseInt(dateText.substring(5, 7)) - 1;
            day = Integer.parseInt(dateText.substring(8, 10));
        }

        new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // month + 1 turns the picker's 0-based month into the 1-based text. %02d pads
                // month and day to two digits, which keeps the fixed offsets parsed above valid.
                // Locale.UK makes the digits ASCII whatever the device language.
                beginDate.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, day));
            }
        }, year,month,day).show();
    }

    @OnClick(R.id.end_date)
    public void onEndDateClicked() {
        // Works the same way as onBeginDateClicked, but reads and writes the end-date view.
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Start the picker at the previously chosen date (yyyy-MM-dd), if any
        final String dateText = endDate.getText().toString();
        if(!dateText.isEmpty()) {
            year = Integer.parseInt(dateText.substring(0, 4));
            month = Integer.parseInt(dateText.substring(5, 7)) - 1;
            day = Integer.parseInt(dateText.substring(8, 10));
        }

        new DatePickerDialog(getActivity(), 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                endDate.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, day));
            }
        }, year,month,day).show();
    }

    @OnCheckedChanged(R.id.has_alarm)
    public void hasAlarm(boolean checked) {
        // Only changes visibility; verifyStep looks at the switch state itself, not at whether the
        // container is visible.
        centralAlarmViewContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {

        if(focusEmptyView(beginDate))
            return new VerificationError("Campo data inicio é obrigatório");
        if(focusEmptyView(endDate))
            return new VerificationError("Campo data fim é obrigatório");
        if(focusEmptyView(endDate))
            return new VerificationError("Campo data fim é obrigatório");
        if(focusEmptyView(absenceContactView))
            return new VerificationError("Campo contacto para ausência é obrigatório");
        // The alarm-centre field is required only while the switch is on, so text left in the
        // hidden field never blocks the step.
        if(hasAlarmView.isChecked() && focusEmptyView(centralAlarmView))
            return new VerificationError("Campo central alarme é obrigatório");

        // The Extra is built only after every check passes, so the model never holds a half-filled
        // Extra from this step. Each successful verify replaces the previous one.
        final SafeSummerModel.Extra extra = new SafeSummerModel.Extra();
        extra.beginDate = beginDate.getText().toString();
        extra.endDate = endDate.getText().toString();
        extra.hasRequests = hasRequestsView.isChecked();
        extra.hasAlarm = hasAlarmView.isChecked();
        extra.absenceContacts = absenceContactView.getText().toString();
        // Null whenever the switch is off, even if the alarm-centre field still holds text from
        // earlier.
        extra.alarmCentral = hasAlarmView.isChecked() ? centralAlarmView.getText().toString() : null;

        ((SafeSummerActivity)getActivity()).getSafeSummerModel().extra = extra;

        return null;
    }

    /**
     * Returns true and moves focus to the view when its text is empty. EditText content is read
     * through getEditableText. A plain TextView returns null there, so its getText is used
     * instead. Text made only of spaces counts as filled.
     */
    private static boolean focusEmptyView(TextView view) {
        final Editable editable = view.getEditableText();
        boolean empty = editable != null ? editable.toString().isEmpty() : view.getText().toString().isEmpty();
        if(empty) {
            view.requestFocus();
        }
        return empty;
    }
}
