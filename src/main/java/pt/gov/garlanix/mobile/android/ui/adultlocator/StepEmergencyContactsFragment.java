/*
 * Runs the emergency-contacts step: it lists EmergencyContact entries taken from the hosting
 * AdultLocatorActivity's model and lets the user add more through EmergencyContactEditor. The
 * adapter is loaded in onCreate and attached to the list in onViewCreated. The add button launches
 * the editor with ACTION_INSERT and a row click launches it with ACTION_EDIT, both under
 * EM_CONTACT_REQUEST, and onActivityResult appends inserted contacts and replaces edited ones.
 * verifyStep only counts the adapter's items and writes nothing to the model.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.EmergencyContact;
import pt.gov.garlanix.mobile.android.ui.adapter.BindableRecyclerAdapter;

/**
 * Emergency contacts data collection
 */
public class StepEmergencyContactsFragment extends Fragment implements Step, BindableRecyclerAdapter.ItemClickListener<EmergencyContact> {

    /**
     * Used for both insert and edit launches, and compared only with results delivered to this
     * fragment.
     */
    private static final int EM_CONTACT_REQUEST = 2;

    @BindView(R.id.recycler_view)
    RecyclerView contactsList;

    private EmergencyContactsAdapter emergencyContactsAdapter;

    /** The contact last sent to the editor with ACTION_EDIT; its returned copy replaces it. */
    private EmergencyContact editedContact;


    public StepEmergencyContactsFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emergencyContactsAdapter = new EmergencyContactsAdapter(this);
        // The host must be an AdultLocatorActivity; the adapter starts with the list returned by
        // the model's getContacts().
        AdultLocatorActivity activity = (AdultLocatorActivity) getActivity();
        emergencyContactsAdapter.changeData(activity.getAdultLocatorModel().getContacts());
    }

    @Nullable
    @Override
    public VerificationError verifyStep() {
        // Fewer than two contacts, including none, fails the step; exactly two passes.
        if (emergencyContactsAdapter.getItemCount() < 2) {
            return new VerificationError("Pelo menos dois contactos são obrigatórios");
        }

        return null;
    }

    @OnClick(R.id.fab)
    public void onPlusClick() {
        Intent intent = new Intent(getActivity(), EmergencyContactEditor.class);
        intent.setAction(Intent.ACTION_INSERT);

        startActivityForResult(intent, EM_CONTACT_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The intent is read only for RESULT_OK results of this request; everything else goes to
        // the superclass.
        if (requestCode == EM_CONTACT_REQUEST && resultCode == Activity.RESULT_OK) {
            if (Intent.ACTION_INSERT.equals(data.getAction())) {
                // The editor must return the new contact as a Parcelable extra under "contact",
                // the same key used to send a contact out for editing.
                EmergencyContact newContact = data.getParcelableExtra("contact");
                emergencyContactsAdapter.addItem(newContact);
            } else if (Intent.ACTION_EDIT.equals(data.getAction())) {
                // As in the children step, the edited entry is removed and its copy appended.
                int position = emergencyContactsAdapter.getPosition(editedContact);
                if (position != -1) {
                    emergencyContactsAdapter.removePosition(position);
                    emergencyContactsAdapter.addItem(data.<EmergencyContact>getParcelableExtra("contact"));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adult_locator_emerg_contacts, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // contactsList is bound in onCreateView, so the adapter can only be attached from this
        // point on.
        contactsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactsList.setAdapter(emergencyContactsAdapter);
    }

    @Override
    public void onError(@NonNull VerificationError error) {
        Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(EmergencyContact emergencyContact) {
        // Sends the clicked contact to the editor; the result returns through onActivityResult
        // under the same request code.
        Intent intent = new Intent(getActivity(), EmergencyContactEditor.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("contact", emergencyContact);
        editedContact = emergencyContact;

        startActivityForResult(intent, EM_CONTACT_REQUEST);
    }

    /**
     * Shows each contact in a two-line platform row and passes row clicks to the fragment through
     * the base adapter's listener.
     */
    static class EmergencyContactsAdapter extends BindableRecyclerAdapter<EmergencyContact, EmergencyContactsAdapter.EmergencyContactsViewHolder> {
        EmergencyContactsAdapter(ItemClickListener<EmergencyContact> listener) {
            super(listener);
        }

        @Override
        public EmergencyContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new EmergencyContactsViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(EmergencyContactsViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.bindTo(getItems().get(position));
        }

        class EmergencyContactsViewHolder extends ViewHolder {
            @BindView(android.R.id.text1)
            TextView nameView;

            @BindView(android.R.id.text2)
            TextView contactView;

            EmergencyContactsViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            /**
             * text1 shows the contact's name and text2 shows its contact value.
             */
            void bindTo(final EmergencyContact contact) {
                nameView.setText(contact.name);
                contactView.setText(contact.contact);
            }
        }
    }
}
