/*
 * Runs the children step of a multi-step child-locator form. It lists the children held in the
 * host activity's model, opens ChildEditor to add or edit one, and keeps an end date that can be
 * picked up to a computed limit. The adapter is built in onCreate from the model's children and
 * attached to the list in onViewCreated, so the host must be a ChildLocatorActivity by onCreate.
 * Editor results come back through onActivityResult and update the adapter. verifyStep checks the
 * list and writes the end date into the model, and onError shows its errors as toasts.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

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
import pt.gov.garlanix.mobile.android.data.api.model.Child;
import pt.gov.garlanix.mobile.android.ui.adapter.BindableRecyclerAdapter;

public class StepChildrenFragment extends Fragment implements Step, BindableRecyclerAdapter.ItemClickListener<Child> {
  /**
   * One request code serves both adding and editing; onActivityResult tells them apart by the
   * action on the returned intent.
   */
  private static final int CHILD_REQUEST = 2;

  static Fragment newInstance() {
    return new StepChildrenFragment();
  }


  /**
   * Shows each child as a two-line row, name above age, using the platform's simple_list_item_2
   * layout; row clicks go to the listener passed in, here the fragment.
   */
  static class ChildrenAdapter extends BindableRecyclerAdapter<Child, ChildrenAdapter.ChildViewHolder> {

    ChildrenAdapter(BindableRecyclerAdapter.ItemClickListener<Child> listener) {
      super(listener);
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      return new ChildViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override public void onBindViewHolder(ChildViewHolder holder, int position) {
      super.onBindViewHolder(holder, position);
      holder.bindTo(getItems().get(position));
    }

    class ChildViewHolder extends BindableRecyclerAdapter.ViewHolder {
      @BindView(android.R.id.text1) TextView  nameView;
      @BindView(android.R.id.text2)  TextView ageView;

      ChildViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }

      void bindTo(Child child) {
        nameView.setText(child.name);
        // Formatting with Locale.UK keeps the age in ASCII digits whatever the device locale.
        ageView.setText(String.format(Locale.UK, "%d", child.age));
      }
    }
  }

  @BindView(R.id.recycler_view) RecyclerView childrenList;
  @BindView(R.id.end_date) TextView endDate;

  private ChildrenAdapter childrenAdapter;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter lives as long as the fragment rather than its view, so the list survives view
    // recreation; onViewCreated attaches it to each new RecyclerView.
    childrenAdapter = new ChildrenAdapter(this);
    ChildLocatorActivity activity = (ChildLocatorActivity) getActivity();
    childrenAdapter.changeData(activity.getChildLocatorModel().getChildren());
  }

  @Nullable
  @Override public VerificationError verifyStep() {
    // Rules are checked in order: at least one child, then at least one emergency contact for
    // every child. The first broken rule is returned and nothing is written to the model.
    if (childrenAdapter.getItemCount() == 0) {
      return new VerificationError("Pelo menos uma criança é obrigatório");
    }
    for (int i = 0; i < childrenAdapter.getItemCount(); i++) {
      if (childrenAdapter.getItem(i).emergencyContacts.isEmpty()) {
        return new VerificationError("Pelo menos um contacto de emergência por criança é obrigatório");
      }
    }
    ChildLocatorModel state = ((ChildLocatorActivity) getActivity()).getChildLocatorModel();
    // The shown date is saved only after both checks pass, with its dashes stripped, so yyyy-MM-dd
    // text is stored as yyyyMMdd.
    state.endDate = endDate.getText().toString().replace("-", "");
    return null;
  }

  @OnClick(R.id.fab)
  public void onPlusClick() {
    Intent intent = new Intent(getActivity(), ChildEditor.class);
    intent.setAction(Intent.ACTION_INSERT);
    startActivityForResult(intent, CHILD_REQUEST);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == CHILD_REQUEST && resultCode == Activity.RESULT_OK) {
      // An insert result appends the returned child. An edit result removes the matching entry and
      // appends the new copy, so an edited child moves to the end of the list; if getPosition
      // returns -1, the edit is dropped.
      if (Intent.ACTION_INSERT.equals(data.getAction())) {
        Child child = data.getParcelableExtra("child");
        childrenAdapter.addItem(child);
      } else if (Intent.ACTION_EDIT.equals(data.getAction())) {
        Child child = data.getParcelableExtra("child");
        int position = childrenAdapter.getPosition(child);
        if (position != -1) {
          childrenAdapter.removePosition(position);
          childrenAdapter.addItem(child);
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
    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    childrenList.setLayoutManager(new LinearLayoutManager(getActivity()));
    childrenList.setAdapter(childrenAdapter);
    // Runs on every view creation, so the end date field always starts at the latest allowed date
    // and any earlier pick is overwritten.
    setMaxEndDate();
  }

  private void setMaxEndDate() {
    Calendar expirationDate = getExpirationDate();
    int year = expirationDate.get(Calendar.YEAR);
    int month = expirationDate.get(Calendar.MONTH);
    int day = expirationDate.get(Calendar.DATE);
    // Calendar months count from zero, hence month + 1; onEndDateClicked parses this yyyy-MM-dd
    // text back by fixed character positions.
    endDate.setText(String.format(Locale.UK,"%d-%02d-%02d", year, month + 1, day));
  }

  @OnClick(R.id.end_date)
  public void onEndDateClicked() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DATE);

    // The picker opens on the date in the field, or on today if the field is empty. Substrings
    // 0-4, 5-7 and 8-10 assume the yyyy-MM-dd text this class writes, and the month is made
    // zero-based again for the dialog.
    String dateStr = endDate.getText().toString();
    if (!dateStr.isEmpty()) {
      year = Integer.parseInt(dateStr.substring(0, 4));
      month = Integer.parseInt(dateStr.substring(5, 7)) - 1;
      day = Integer.parseInt(dateStr.substring(8, 10));
    }

    DatePickerDialog dialog = new DatePickerDialog(getActivity(),
        0,
        new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endDate.setText(String.format(Locale.UK,"%d-%02d-%02d", year, month + 1, dayOfMonth));
          }
        }, year, month, day);
    // The limit is recomputed each time the dialog opens, so it follows the current day, and later
    // dates can't be chosen.
    dialog.getDatePicker().setMaxDate(getExpirationDate().getTimeInMillis());
    dialog.show();
  }

  @Override public void onSelected() { }

  @Override public void onError(@NonNull VerificationError error) {
    Toast.makeText(getActivity(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
  }

  @Override public void onItemClick(Child item) {
    Intent intent = new Intent(getActivity(), ChildEditor.class);
    intent.setAction(Intent.ACTION_EDIT);
    intent.putExtra("child", item);
    startActivityForResult(intent, CHILD_REQUEST);
  }

  private Calendar getExpirationDate() {
    // Last day of May of the current year, or of next year once May has passed
    Calendar calendar = Calendar.getInstance();
    // A month index above MAY means June or later. The time of day is kept from now, and because
    // the month is set before getActualMaximum is read, the day becomes 31.
    calendar.set(Calendar.YEAR,
        calendar.get(Calendar.MONTH) > Calendar.MAY ? calendar.get(Calendar.YEAR) + 1 : calendar.get(Calendar.YEAR));
    calendar.set(Calendar.MONTH, Calendar.MAY);

    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
    return calendar;
  }

}
