/*
 * Activity form for one emergency contact, started for a result. With ACTION_EDIT it fills in all
 * five fields from the "contact" extra. The Done menu item builds a new EmergencyContact from the
 * current text, returns it under the same "contact" key with the caller's action echoed back, and
 * finishes. Up and back leave without setting a result.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.EmergencyContact;

public class EmergencyContactEditor extends AppCompatActivity {

    @BindView(R.id.name) EditText nameView;
    @BindView(R.id.contact) EditText contactView;
    @BindView(R.id.contact_secondary) EditText contactSecView;
    @BindView(R.id.relationship) EditText relationShipView;
    @BindView(R.id.address) EditText addressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adult_emergency_contact_editor);

        // Binding has to follow setContentView so that the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final String action = getIntent().getAction();

        if (Intent.ACTION_EDIT.equals(action)) {
            // In edit mode the caller must supply this extra, because every field read below
            // dereferences it.
            EmergencyContact contact = getIntent().getParcelableExtra("contact");
            nameView.setText(contact.name);
            contactView.setText(contact.contact);
            contactSecView.setText(contact.contactSec);
            relationShipView.setText(contact.relationShip);
            addressView.setText(contact.address);
        }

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
                // A new object is returned rather than the one passed in, so the caller has to put
                // this instance in place of its original itself.
                EmergencyContact contact = new EmergencyContact();
                contact.name = nameView.getText().toString();
                contact.contact = contactView.getText().toString();
                contact.contactSec = contactSecView.getText().toString();
                contact.relationShip = relationShipView.getText().toString();
                contact.address = addressView.getText().toString();
                intent.putExtra("contact", contact);
                // Echoing the action lets the caller tell whether this result edits an existing
                // contact or adds a new one.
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
