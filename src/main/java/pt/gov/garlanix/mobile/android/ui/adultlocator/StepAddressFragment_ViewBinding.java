/*
 * Connects StepAddressFragment's fifteen view fields to views found by id under a given root. It
 * also attaches listeners that forward the district and municipality selections and the two date
 * clicks to the fragment's handlers. The four views that get listeners are kept so that unbind can
 * detach them. unbind clears every field and listener once; a second call throws because the
 * target is already null.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepAddressFragment_ViewBinding implements Unbinder {
  private StepAddressFragment target;

  /**
   * These references are held only so unbind can remove the listeners set on them.
   */
  private View districtsItemView;
  private View municipalitiesItemView;
  private View endDateClickView;
  private View dateBirthClickView;

  @UiThread
  public StepAddressFragment_ViewBinding(final StepAddressFragment target, View source) {
    this.target = target;

    View view;
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.postCodeFourView = Utils.findRequiredViewAsType(source, R.id.postcode_four, "field 'postCodeFourView'", EditText.class);
    target.postCodeThreeView = Utils.findRequiredViewAsType(source, R.id.postcode_three, "field 'postCodeThreeView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
    target.localView = Utils.findRequiredViewAsType(source, R.id.local, "field 'localView'", EditText.class);
    // Found and cast in two steps because the same view also receives a listener below.
    view = Utils.findRequiredView(source, R.id.districts, "field 'districtsView' and method 'onDistrictSelected'");
    target.districtsView = Utils.castView(view, R.id.districts, "field 'districtsView'", Spinner.class);
    districtsItemView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed; the fragment looks up the item itself and ignores the id-0
        // placeholder.
        target.onDistrictSelected(position);
      }

      // An empty selection is ignored; the fragment keeps its current lists.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.municipalities, "field 'municipalitiesView' and method 'onMunicipalitySelected'");
    target.municipalitiesView = Utils.castView(view, R.id.municipalities, "field 'municipalitiesView'", Spinner.class);
    municipalitiesItemView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onMunicipalitySelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // The locale spinner gets no listener; its choice is read only when the step is verified.
    target.localesView = Utils.findRequiredViewAsType(source, R.id.locales, "field 'localesView'", Spinner.class);
    target.landPhoneView = Utils.findRequiredViewAsType(source, R.id.land_phone, "field 'landPhoneView'", EditText.class);
    target.mobilePhoneView = Utils.findRequiredViewAsType(source, R.id.mobile_phone, "field 'mobilePhoneView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.idNumberView = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'idNumberView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.end_date, "field 'endDate' and method 'onEndDateClicked'");
    target.endDate = Utils.castView(view, R.id.end_date, "field 'endDate'", TextView.class);
    endDateClickView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a double
    // tap opens one date picker rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEndDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.date_birth, "field 'dateBirthView' and method 'onDateBirthClicked'");
    target.dateBirthView = Utils.castView(view, R.id.date_birth, "field 'dateBirthView'", TextView.class);
    dateBirthClickView = view;
    // Same wiring as the end-date view, forwarding to onDateBirthClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDateBirthClicked();
      }
    });
    target.genderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'genderView'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepAddressFragment target = this.target;
    // Guards against a second unbind, since the target and listener references are already gone
    // after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.postCodeFourView = null;
    target.postCodeThreeView = null;
    target.addressView = null;
    target.localView = null;
    target.districtsView = null;
    target.municipalitiesView = null;
    target.localesView = null;
    target.landPhoneView = null;
    target.mobilePhoneView = null;
    target.emailView = null;
    target.idNumberView = null;
    target.endDate = null;
    target.dateBirthView = null;
    target.genderView = null;

    ((AdapterView<?>) districtsItemView).setOnItemSelectedListener(null);
    districtsItemView = null;
    ((AdapterView<?>) municipalitiesItemView).setOnItemSelectedListener(null);
    municipalitiesItemView = null;
    // Each listener view loses its listener before its reference is dropped, so events from these
    // views no longer reach the fragment after unbinding.
    endDateClickView.setOnClickListener(null);
    endDateClickView = null;
    dateBirthClickView.setOnClickListener(null);
    dateBirthClickView = null;
  }
}
