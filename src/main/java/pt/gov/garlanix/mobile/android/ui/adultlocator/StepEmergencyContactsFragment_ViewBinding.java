/*
 * Binds a StepEmergencyContactsFragment to its layout: contactsList is filled from the recycler
 * view, and clicks on the add button go to onPlusClick through a debouncing listener that drops
 * rapid repeat taps.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepEmergencyContactsFragment_ViewBinding implements Unbinder {
  private StepEmergencyContactsFragment target;

  /**
   * Kept only so unbind can detach the add button's listener, which would otherwise keep a
   * reference to the fragment.
   */
  private View view2131361949;

  @UiThread
  public StepEmergencyContactsFragment_ViewBinding(final StepEmergencyContactsFragment target,
      View source) {
    this.target = target;

    View view;
    target.contactsList = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'contactsList'", RecyclerView.class);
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
    StepEmergencyContactsFragment target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactsList = null;

    view2131361949.setOnClickListener(null);
    view2131361949 = null;
  }
}
