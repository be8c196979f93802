/*
 * Binds a StepAddressFragment's EditTexts, detail view and four spinners to views found by id
 * under the fragment's inflated layout; the fragment's ButterKnife.bind call in onCreateView
 * reaches the constructor. The countries, districts and municipalities spinners each get a
 * selection listener that passes the selected position to the matching fragment handler. Those
 * three spinners are also kept in fields of this binding, so unbind can remove the listeners after
 * the fragment's own fields are nulled. Calls must run on the UI thread, and unbind may run only
 * once.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepAddressFragment_ViewBinding implements Unbinder {
  private StepAddressFragment target;

  /**
   * These three references outlive the target's fields, which unbind clears first. They are how
   * unbind still reaches the listener-carrying spinners.
   */
  private View countriesSpinnerView;
  private View districtsSpinnerView;
  private View municipalitiesSpinnerView;

  @UiThread
  public StepAddressFragment_ViewBinding(final StepAddressFragment target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.postCodeFourView = Utils.findRequiredViewAsType(source, R.id.postcode_four, "field 'postCodeFourView'", EditText.class);
    target.postCodeThreeView = Utils.findRequiredViewAsType(source, R.id.postcode_three, "field 'postCodeThreeView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
    target.localView = Utils.findRequiredViewAsType(source, R.id.local, "field 'localView'", EditText.class);
    target.locationDetailsView = Utils.findRequiredView(source, R.id.country_detail, "field 'locationDetailsView'");
    View view;
    // The description names both the field and the handler, and it appears in the error raised
    // when the required id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.countries, "field 'countriesView' and method 'onCountrySelected'");
    target.countriesView = Utils.castView(view, R.id.countries, "field 'countriesView'", Spinner.class);
    countriesSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded. The handler reads the item itself from the spinner, and
        // the row id p3 is ignored.
        target.onCountrySelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.districts, "field 'districtsView' and method 'onDistrictSelected'");
    target.districtsView = Utils.castView(view, R.id.districts, "field 'districtsView'", Spinner.class);
    districtsSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onDistrictSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.municipalities, "field 'municipalitiesView' and method 'onMunicipalitySelected'");
    target.municipalitiesView = Utils.castView(view, R.id.municipalities, "field 'municipalitiesView'", Spinner.class);
    municipalitiesSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onMunicipalitySelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // The locales spinner is only assigned and gets no listener, because the fragment has no
    // handler for locale picks.
    target.localesView = Utils.findRequiredViewAsType(source, R.id.locales, "field 'localesView'", Spinner.class);
    target.landPhoneView = Utils.findRequiredViewAsType(source, R.id.land_phone, "field 'landPhoneView'", EditText.class);
    target.mobilePhoneView = Utils.findRequiredViewAsType(source, R.id.mobile_phone, "field 'mobilePhoneView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.idNumberView = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'idNumberView'", EditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    StepAddressFragment target = this.target;
    // Clearing target first makes any second unbind throw, not null already-cleared fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target fields are nulled before the listeners are detached. From this point the spinners
    // can be reached only through the saved references.
    target.nameView = null;
    target.postCodeFourView = null;
    target.postCodeThreeView = null;
    target.addressView = null;
    target.localView = null;
    target.locationDetailsView = null;
    target.countriesView = null;
    target.districtsView = null;
    target.municipalitiesView = null;
    target.localesView = null;
    target.landPhoneView = null;
    target.mobilePhoneView = null;
    target.emailView = null;
    target.idNumberView = null;

    ((AdapterView<?>) countriesSpinnerView).setOnItemSelectedListener(null);
    countriesSpinnerView = null;
    ((AdapterView<?>) districtsSpinnerView).setOnItemSelectedListener(null);
    districtsSpinnerView = null;
    ((AdapterView<?>) municipalitiesSpinnerView).setOnItemSelectedListener(null);
    municipalitiesSpinnerView = null;
  }
}
