/*
 * Connects ChildLocatorActivity's stepperLayout field to the R.id.stepper_layout view and clears
 * it in unbind. The lookup throws if the view is missing or is not a StepperLayout, and a second
 * unbind throws IllegalStateException.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.stepstone.stepper.StepperLayout;

import pt.gov.garlanix.mobile.android.R;

public class ChildLocatorActivity_ViewBinding implements Unbinder {
  private ChildLocatorActivity target;

  @UiThread
  public ChildLocatorActivity_ViewBinding(ChildLocatorActivity target) {
    // Searches the activity's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChildLocatorActivity_ViewBinding(ChildLocatorActivity target, View source) {
    this.target = target;

    target.stepperLayout = Utils.findRequiredViewAsType(source, R.id.stepper_layout, "field 'stepperLayout'", StepperLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildLocatorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepperLayout = null;
  }
}
