/*
 * Binds a StepAdultsFragment to its inflated layout: it fills adultList, titleView and endDate,
 * and sends clicks on the end-date view and the add button to onEndDateClicked and onPlusClick.
 * The two views that carry listeners are kept in fields so unbind can remove the listeners. After
 * unbind, neither those views nor the fragment's fields keep references to each other.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepAdultsFragment_ViewBinding implements Unbinder {
  private StepAdultsFragment target;

  private View view2131361941;

  private View view2131361949;

  @UiThread
  public StepAdultsFragment_ViewBinding(final StepAdultsFragment target, View source) {
    this.target = target;

    View view;
    target.adultList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'adultList'", RecyclerView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // One lookup serves as both the endDate field and a click target; the cast fails if the view
    // is not a TextView.
    view = Utils.findRequiredView(source, R.id.end_date, "field 'endDate' and method 'onEndDateClicked'");
    target.endDate = Utils.castView(view, R.id.end_date, "field 'endDate'", TextView.class);
    view2131361941 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not open two date
    // pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab, "method 'onPlusClick'");
    view2131361949 = view;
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
    StepAdultsFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adultList = null;
    target.titleView = null;
    target.endDate = null;

    view2131361941.setOnClickListener(null);
    view2131361941 = null;
    view2131361949.setOnClickListener(null);
    view2131361949 = null;
  }
}
