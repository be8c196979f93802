/*
 * Activity form for one emergency contact of a child, started for a result. With ACTION_EDIT it
 * fills in the name, mobile phone and address from the "contact" extra. The Done menu item builds
 * a new ChildContact from the current text, returns it under the same "contact" key with the
 * caller's action echoed back, and finishes. Up and back leave without setting a result.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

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
import pt.gov.garlanix.mobile.android.data.api.model.ChildContact;

public class EmergencyContactEditor extends AppCompatActivity {

    @BindView(R.id.name) EditText nameView;
    @BindView(R.id.mobile_phone) EditText phoneView;
    @BindView(R.id.address) EditText addressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_emergency_contact_editor);

        // Binding has to follow setContentView so that the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
            ChildContact contact = getIntent().getParcelableExtra("contact");
            nameView.setText(contact.name);
            phoneView.setText(contact.contact);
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
        switch (item.getItemId()) {
            // Respond to a click on the "Done" menu option
            case R.id.action_done:
                Intent intent = new Intent();
                ChildContact contact = new ChildContact();
                contact.name = nameView.getText().toString().trim();
                contact.contact = phoneView.getText().toString().trim();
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
