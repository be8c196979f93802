/*
 * Binds StepPoliceStationFragment's three spinners by id and gives each one an item-selected
 * listener that forwards only the position to the matching fragment handler. Each spinner is also
 * kept in its own field here, so unbind can clear the fragment's fields first and still reach the
 * views to remove their listeners. Construction needs the inflated layout; unbind may run once.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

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

  private View districtsItemView;

  private View municipalitiesItemView;

  private View policeStationsItemView;

  @UiThread
  public StepPoliceStationFragment_ViewBinding(final StepPoliceStationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent, and castView fails if the view is not a Spinner;
    // the description names both the field and the handler for the error message.
    view = Utils.findRequiredView(source, R.id.districts, "field 'districtsView' and method 'onDistrictSelected'");
    target.districtsView = Utils.castView(view, R.id.districts, "field 'districtsView'", Spinner.class);
    districtsItemView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Row view and id are dropped; the handler looks the item up from the spinner by position.
        target.onDistrictSelected(position
        );
      }

      // Left empty, so clearing a spinner's adapter, as onDistrictSelected does for stations,
      // calls no fragment handler.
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
        target.onMunicipalitySelected(position
        );
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.police_stations, "field 'policeStationsView' and method 'onPoliceStationSelected'");
    target.policeStationsView = Utils.castView(view, R.id.police_stations, "field 'policeStationsView'", Spinner.class);
    policeStationsItemView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onPoliceStationSelected(position
        );
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StepPoliceStationFragment target = this.target;
    // A second call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared before the listeners are detached, using the views stored in
    // this object.
    target.districtsView = null;
    target.municipalitiesView = null;
    target.policeStationsView = null;

    ((AdapterView<?>) districtsItemView).setOnItemSelectedListener(null);
    districtsItemView = null;
    ((AdapterView<?>) municipalitiesItemView).setOnItemSelectedListener(null);
    municipalitiesItemView = null;
    ((AdapterView<?>) policeStationsItemView).setOnItemSelectedListener(null);
    policeStationsItemView = null;
  }
}
