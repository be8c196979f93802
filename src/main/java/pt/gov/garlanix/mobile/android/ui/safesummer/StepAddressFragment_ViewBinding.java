/*
 * Connects StepAddressFragment's annotated fields to the views of its inflated layout and routes
 * district and municipality selections and coordinates clicks to the fragment's handlers. The
 * constructor does every lookup and listener wiring at once. unbind nulls the fragment's fields
 * first, then detaches the three listeners through the views kept here.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepAddressFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private StepAddressFragment target;

  /**
   * The three views that get listeners are kept here so unbind can still reach them after the
   * fragment's own fields are set to null.
   */
  private View view2131361935;

  private View view2131362041;

  private View view2131361901;

  @UiThread
  public StepAddressFragment_ViewBinding(final StepAddressFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout or the view has another
    // type, so a layout mismatch fails at bind time.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.postCodeFourView = Utils.findRequiredViewAsType(source, R.id.postcode_four, "field 'postCodeFourView'", EditText.class);
    target.postCodeThreeView = Utils.findRequiredViewAsType(source, R.id.postcode_three, "field 'postCodeThreeView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
    target.localView = Utils.findRequiredViewAsType(source, R.id.local, "field 'localView'", EditText.class);
    // Found as a plain View first so one instance both fills the field and receives the listener.
    view = Utils.findRequiredView(source, R.id.districts, "field 'districtsView' and method 'onDistrictSelected'");
    target.districtsView = Utils.castView(view, R.id.districts, "field 'districtsView'", Spinner.class);
    view2131361935 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onDistrictSelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.municipalities, "field 'municipalitiesView' and method 'onMunicipalitySelected'");
    target.municipalitiesView = Utils.castView(view, R.id.municipalities, "field 'municipalitiesView'", Spinner.class);
    view2131362041 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onMunicipalitySelected(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.localesView = Utils.findRequiredViewAsType(source, R.id.locales, "field 'localesView'", Spinner.class);
    target.landPhoneView = Utils.findRequiredViewAsType(source, R.id.land_phone, "field 'landPhoneView'", EditText.class);
    target.mobilePhoneView = Utils.findRequiredViewAsType(source, R.id.mobile_phone, "field 'mobilePhoneView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.coordinates, "field 'coordinatesView' and method 'onCoordinatesViewClick'");
    target.coordinatesView = Utils.castView(view, R.id.coordinates, "field 'coordinatesView'", TextView.class);
    view2131361901 = view;
    // The debouncing listener ignores repeat clicks in quick succession, so a fast double tap
    // opens the map once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCoordinatesViewClick();
      }
    });
    target.extraInfoView = Utils.findRequiredViewAsType(source, R.id.extra_info, "field 'extraInfoView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepAddressFragment target = this.target;
    // A second unbind throws here instead of clearing fields of a fragment already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so the check above guards any later call even if this one
    // fails partway.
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
    target.coordinatesView = null;
    target.extraInfoView = null;

    ((AdapterView<?>) view2131361935).setOnItemSelectedListener(null);
    view2131361935 = null;
    ((AdapterView<?>) view2131362041).setOnItemSelectedListener(null);
    view2131362041 = null;
    // Removing the click listener drops the view's path back to the fragment through that
    // listener.
    view2131361901.setOnClickListener(null);
    view2131361901 = null;
  }
}
