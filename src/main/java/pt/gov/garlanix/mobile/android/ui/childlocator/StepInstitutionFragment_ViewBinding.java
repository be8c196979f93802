/*
 * Connects a StepInstitutionFragment to its inflated layout. The constructor looks up each view by
 * id and stores it in the fragment's package-visible fields. On the countries, districts and
 * municipalities spinners it also attaches item-selected listeners that pass the chosen position
 * to the fragment's matching handler. unbind later nulls those fields and detaches the three
 * listeners, and it can succeed only once per binding.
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

public class StepInstitutionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; once it is null, the binding is spent and a further
   * unbind throws.
   */
  private StepInstitutionFragment target;

  /**
   * Kept apart from target.countriesView because unbind nulls the fragment's fields before it
   * detaches the listeners, and it still needs the spinner at that point.
   */
  private View countriesSpinnerView;

  private View districtsSpinnerView;

  private View municipalitiesSpinnerView;

  @UiThread
  public StepInstitutionFragment_ViewBinding(final StepInstitutionFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted text names the field in that error. A layout edit therefore fails here at bind time
    // rather than later with a null field.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.postCodeFourView = Utils.findRequiredViewAsType(source, R.id.postcode_four, "field 'postCodeFourView'", EditText.class);
    target.postCodeThreeView = Utils.findRequiredViewAsType(source, R.id.postcode_three, "field 'postCodeThreeView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
    target.localView = Utils.findRequiredViewAsType(source, R.id.local, "field 'localView'", EditText.class);
    target.locationDetailsView = Utils.findRequiredView(source, R.id.country_detail, "field 'locationDetailsView'");
    // One lookup serves both the field and the listener, which is why the description names both;
    // castView then checks that the view is a Spinner.
    view = Utils.findRequiredView(source, R.id.countries, "field 'countriesView' and method 'onCountrySelected'");
    target.countriesView = Utils.castView(view, R.id.countries, "field 'countriesView'", Spinner.class);
    countriesSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position p2 reaches the fragment; the parent, the row view and the row id are
        // dropped.
        target.onCountrySelected(p2);
      }

      // An emptied selection calls no fragment method, so the fragment keeps whatever its last
      // handler stored.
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
    // The locales spinner gets a field but no listener, so changing it calls no fragment method.
    target.localesView = Utils.findRequiredViewAsType(source, R.id.locales, "field 'localesView'", Spinner.class);
    target.landPhoneView = Utils.findRequiredViewAsType(source, R.id.land_phone, "field 'landPhoneView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.idNumberView = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'idNumberView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepInstitutionFragment target = this.target;
    // A second unbind throws here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
