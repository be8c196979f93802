/*
 * Connects a child row's two text views, found by the platform ids text1 and text2, to the view
 * holder's nameView and ageView fields, and clears those fields on unbind. Binding fails at once
 * if either view is missing or is not a TextView.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StepChildrenFragment$ChildrenAdapter$ChildViewHolder_ViewBinding implements Unbinder {
  private StepChildrenFragment.ChildrenAdapter.ChildViewHolder target;

  @UiThread
  public StepChildrenFragment$ChildrenAdapter$ChildViewHolder_ViewBinding(StepChildrenFragment.ChildrenAdapter.ChildViewHolder target,
      View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'nameView'", TextView.class);
    target.ageView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'ageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepChildrenFragment.ChildrenAdapter.ChildViewHolder target = this.target;
    // Unbinding works only once: target is cleared first, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.ageView = null;
  }
}
