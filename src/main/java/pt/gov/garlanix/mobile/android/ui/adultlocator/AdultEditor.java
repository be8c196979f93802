/*
 * Activity form for one adult's details, started for a result. With ACTION_EDIT it fills in the
 * name and birth date from the "adult" extra. The Done menu item copies every field into a new
 * AdultModel, returns it under the same "adult" key with the caller's action echoed back, and
 * finishes. The birth date is chosen with a DatePickerDialog and stored as yyyy-MM-dd text in
 * dateBirthView, and the picker reads that same text to choose its starting date.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Locale;

import pt.gov.garlanix.mobile.android.R;

public class AdultEditor extends AppCompatActivity {

    @BindView(R.id.adult_name) EditText adultNameView;
    @BindView(R.id.contact_name) EditText contactNameView;
    @BindView(R.id.contact) EditText contactView;
    @BindView(R.id.date_birth) TextView dateBirthView;
    @BindView(R.id.gender) RadioGroup genderView;
    @BindView(R.id.identification_number) EditText idNumberView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adult_editor);

        // Binding has to follow setContentView so that the annotated ids exist in the inflated
        // layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final String action = getIntent().getAction();

        if (Intent.ACTION_EDIT.equals(action)) {
            AdultModel adult = getIntent().getParcelableExtra("adult");
            adultNameView.setText(adult.name);
            dateBirthView.setText(adult.dateBirth);
        }

    }

    /**
     * Reads the shown text by fixed offsets of the yyyy-MM-dd form written below. Characters 0-3
     * are the year, 5-6 the month (minus 1, because the picker counts months from 0) and 8-9 the
     * day. With empty text the picker opens on 1 January 1980.
     */
    @OnClick(R.id.date_birth)
    public void onDateBirthClicked() {
        int year = 1980;
        int month = 0;
        int dayOfMonth = 1;
        String dateBirthText = dateBirthView.getText().toString();
        if (!dateBirthText.isEmpty()) {
            year = Integer.parseInt(dateBirthText.substring(0, 4));
            month = Integer.parseInt(dateBirthText.substring(5, 7)) - 1;
            dayOfMonth = Integer.parseInt(dateBirthText.substring(8, 10));
        }
        DatePickerDialog dialog = new DatePickerDialog(this,
                0,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Adds 1 back to the 0-based month and zero-pads month and day to two
                        // digits, so the offsets parsed above always line up. Locale.UK keeps the
                        // digits ASCII for Integer.parseInt.
                        dateBirthView.setText(String.format(Locale.UK, "%d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                },
                year, month, dayOfMonth);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu options from the res/menu/editor_menu.xml file.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // User clicked on a menu option in the app bar overflow menu
        switch (item.getItemId()) {
            // Respond to a click on the "Done" menu option
            case R.id.action_done:
                // Send it back
                Intent intent = new Intent();
                AdultModel adultModel = new AdultModel();
                adultModel.name = adultNameView.getText().toString();
                adultModel.dateBirth = dateBirthView.getText().toString();
                // The gender is the label text of the checked radio button; with none checked the
                // editor stays open and says so.
                if (genderView.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(this, "Campo sexo é obrigatório", Toast.LENGTH_SHORT).show();
                    return true;
                }
                adultModel.gender = ((RadioButton) genderView.findViewById(genderView.getCheckedRadioButtonId())).getText().toString();
                adultModel.idNumber = idNumberView.getText().toString();
                adultModel.contactName = contactNameView.getText().toString();
                adultModel.contact = contactView.getText().toString();
                intent.putExtra("adult", adultModel);
                // Echoing the incoming action lets the caller tell an edited adult from a newly
                // added one.
                intent.setAction(getIntent().getAction());
                setResult(RESULT_OK, intent);
                finish();
                return true;

            // The up arrow acts like the back key and no result is set, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:

                onBackPressed();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }


}
