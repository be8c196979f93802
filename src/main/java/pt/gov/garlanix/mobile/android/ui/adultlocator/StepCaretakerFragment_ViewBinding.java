/*
 * Attaches a StepCaretakerFragment to its inflated form by filling its six EditText fields from
 * the layout, and releases them in unbind. Each lookup fails at bind time if the layout lacks the
 * id or the view is not an EditText, so no field is null while the fragment is bound. unbind
 * clears its own reference first, so a second call throws, and then nulls every field; there are
 * no listeners to remove.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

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
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepCaretakerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.landPhoneView = null;
    target.mobilePhoneView = null;
    target.emailView = null;
    target.idNumberView = null;
    target.addressView = null;
  }
}
