/*
 * Binds StepPoliceStationFragment's three spinners (districts, municipalities and police stations)
 * to their fields. Each spinner's item selection is forwarded to the matching target method with
 * the selected position. unbind clears the fields and detaches the listeners again. A missing id,
 * or a view that is not a Spinner, throws during construction with a message that names the field.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepPoliceStationFragment_ViewBinding implements Unbinder {
  private StepPoliceStationFragment target;

  /**
   * Each spinner is also held here, so unbind can still detach its listener after it has nulled
   * the target's fields.
   */
  private View districtsSpinnerView;

  private View municipalitiesSpinnerView;

  private View policeStationsSpinnerView;

  @UiThread
  public StepPoliceStationFragment_ViewBinding(final StepPoliceStationFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view is not a
    // Spinner, so the AdapterView cast below always succeeds.
    view = Utils.findRequiredView(source, R.id.districts, "field 'districtsView' and method 'onDistrictSelected'");
    target.districtsView = Utils.castView(view, R.id.districts, "field 'districtsView'", Spinner.class);
    districtsSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position p2 is passed on; the row view and the row id are dropped.
        target.onDistrictSelected(p2);
      }

      // Losing the selection reaches no target method.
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
    view = Utils.findRequiredView(source, R.id.police_stations, "field 'policeStationsView' and method 'onPoliceStationSelected'");
    target.policeStationsView = Utils.castView(view, R.id.police_stations, "field 'policeStationsView'", Spinner.class);
    policeStationsSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPoliceStationSelected(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StepPoliceStationFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared first; the listeners that still reference target are removed just
    // after.
    target.districtsView = null;
    target.municipalitiesView = null;
    target.policeStationsView = null;

    ((AdapterView<?>) districtsSpinnerView).setOnItemSelectedListener(null);
    districtsSpinnerView = null;
    ((AdapterView<?>) municipalitiesSpinnerView).setOnItemSelectedListener(null);
    municipalitiesSpinnerView = null;
    ((AdapterView<?>) policeStationsSpinnerView).setOnItemSelectedListener(null);
    policeStationsSpinnerView = null;
  }
}
