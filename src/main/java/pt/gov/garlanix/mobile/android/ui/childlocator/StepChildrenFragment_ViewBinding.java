/*
 * Wires the children step's layout to its fragment. It fills the list and end-date fields and
 * sends clicks on the end-date field and the add button to onEndDateClicked and onPlusClick.
 * unbind undoes this once, clearing the fields and removing both click listeners.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepChildrenFragment_ViewBinding implements Unbinder {
  private StepChildrenFragment target;

  private View viewView;
  private View viewView2;

  @UiThread
  public StepChildrenFragment_ViewBinding(final StepChildrenFragment target, View source) {
    this.target = target;

    View view;
    target.childrenList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'childrenList'", RecyclerView.class);
    // The end-date view is both a field and a click target, so it is looked up once, cast for the
    // field, and kept in viewView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.end_date, "field 'endDate' and method 'onEndDateClicked'");
    target.endDate = Utils.castView(view, R.id.end_date, "field 'endDate'", TextView.class);
    viewView = view;
    // Debouncing listeners keep rapid repeated taps from each firing, so one burst of taps doesn't
    // open several dialogs or editors.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClicked();
      }
    });
    // The add button has no field; it is kept in viewView2 only so its listener can be cleared.
    view = Utils.findRequiredView(source, R.id.fab, "method 'onPlusClick'");
    viewView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlusClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StepChildrenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.childrenList = null;
    target.endDate = null;

    viewView.setOnClickListener(null);
    viewView = null;
    viewView2.setOnClickListener(null);
    viewView2 = null;
  }
}
