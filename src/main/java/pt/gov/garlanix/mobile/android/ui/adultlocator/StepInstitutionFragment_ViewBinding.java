/*
 * Looks up the five text fields of StepInstitutionFragment by id in the inflated root and stores
 * them on the fragment, then clears them again on unbind. Each lookup is required and typed, so a
 * missing id or a view that is not an EditText fails during construction rather than later.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class StepInstitutionFragment_ViewBinding implements Unbinder {
  private StepInstitutionFragment target;

  @UiThread
  public StepInstitutionFragment_ViewBinding(StepInstitutionFragment target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
    target.landPhoneView = Utils.findRequiredViewAsType(source, R.id.land_phone, "field 'landPhoneView'", EditText.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.idNumberView = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'idNumberView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepInstitutionFragment target = this.target;
    // target is nulled right after this check, so a second unbind call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.addressView = null;
    target.landPhoneView = null;
    target.emailView = null;
    target.idNumberView = null;
  }
}
