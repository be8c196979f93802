/*
 * Finds the name, mobile-phone and address EditTexts by id under a root view and assigns them to
 * an EmergencyContactEditor's fields, then sets those fields back to null on unbind. The
 * one-argument constructor roots the lookup at the editor's window decor view, so the editor's
 * window must already exist when it runs.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class EmergencyContactEditor_ViewBinding implements Unbinder {
  private EmergencyContactEditor target;

  @UiThread
  public EmergencyContactEditor_ViewBinding(EmergencyContactEditor target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmergencyContactEditor_ViewBinding(EmergencyContactEditor target, View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", EditText.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.mobile_phone, "field 'phoneView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    EmergencyContactEditor target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.phoneView = null;
    target.addressView = null;
  }
}
