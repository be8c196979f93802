/*
 * Connects SafeSummerActivity's stepperLayout field to the view with id stepper_layout, and clears
 * it in unbind. The one-argument constructor searches the activity's decor view, so the content
 * view must already be set. A missing view, or one that is not a StepperLayout, throws during
 * binding.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.stepstone.stepper.StepperLayout;

import pt.gov.garlanix.mobile.android.R;

public class SafeSummerActivity_ViewBinding implements Unbinder {
  private SafeSummerActivity target;

  @UiThread
  public SafeSummerActivity_ViewBinding(SafeSummerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SafeSummerActivity_ViewBinding(SafeSummerActivity target, View source) {
    this.target = target;

    target.stepperLayout = Utils.findRequiredViewAsType(source, R.id.stepper_layout, "field 'stepperLayout'", StepperLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SafeSummerActivity target = this.target;
    // unbind works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepperLayout = null;
  }
}
