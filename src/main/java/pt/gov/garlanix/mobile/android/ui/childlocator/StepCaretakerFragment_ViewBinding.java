/*
 * Assigns the five EditText fields of a StepCaretakerFragment from views found by id under its
 * inflated layout, and sets them back to null on unbind. The only constructor takes the root view
 * explicitly, the one the fragment's ButterKnife.bind(this, view) call supplies.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepCaretakerFragment_ViewBinding implements Unbinder {
  private StepCaretakerFragment target;

  @UiThread
  public StepCaretakerFragment_ViewBinding(StepCaretakerFragment target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.landPhoneView = Utils.findRequiredViewAsType(source, R.id.land_phone, "field 'landPhoneView'", EditText.class);
    target.mobilePhoneView = Utils.findRequiredViewAsType(source, R.id.mobile_phone, "field 'mobilePhoneView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.idNumberView = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'idNumberView'", EditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    StepCaretakerFragment target = this.target;
    // A second unbind finds target null and throws, not clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.landPhoneView = null;
    target.mobilePhoneView = null;
    target.emailView = null;
    target.idNumberView = null;
  }
}
