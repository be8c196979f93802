/*
 * Binds five EditText fields of an EmergencyContactEditor to views found by id, and clears them
 * again in unbind. The one-argument constructor searches the window's decor view; the two-argument
 * one does the lookups, and each lookup fails at once if the id is missing or the view is not an
 * EditText. unbind works once per binding: a second call finds the target already null and throws.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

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
    target.contactView = Utils.findRequiredViewAsType(source, R.id.contact, "field 'contactView'", EditText.class);
    target.contactSecView = Utils.findRequiredViewAsType(source, R.id.contact_secondary, "field 'contactSecView'", EditText.class);
    target.relationShipView = Utils.findRequiredViewAsType(source, R.id.relationship, "field 'relationShipView'", EditText.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmergencyContactEditor target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any repeated unbind fail at the check above instead of
    // nulling fields twice.
    this.target = null;

    target.nameView = null;
    target.contactView = null;
    target.contactSecView = null;
    target.relationShipView = null;
    target.addressView = null;
  }
}
