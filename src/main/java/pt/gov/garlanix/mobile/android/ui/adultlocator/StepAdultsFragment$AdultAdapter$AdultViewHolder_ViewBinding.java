/*
 * Connects an AdultViewHolder to the two text views of its platform row and later releases them.
 * The constructor fills nameView from text1 and ageView from text2, and fails at once if either
 * view is missing or is not a TextView. unbind clears the holder reference and both fields, and
 * because the reference is cleared first, a second call throws.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StepAdultsFragment$AdultAdapter$AdultViewHolder_ViewBinding implements Unbinder {
  private StepAdultsFragment.AdultAdapter.AdultViewHolder target;

  @UiThread
  public StepAdultsFragment$AdultAdapter$AdultViewHolder_ViewBinding(
      StepAdultsFragment.AdultAdapter.AdultViewHolder target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'nameView'", TextView.class);
    target.ageView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'ageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepAdultsFragment.AdultAdapter.AdultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.ageView = null;
  }
}
