/*
 * Connects an EmergencyContactsViewHolder to the text1 and text2 views of its row. It fills
 * nameView and contactView and fails at once if either view is missing or is not a TextView. unbind
 * releases both fields and the holder reference; because the reference is cleared first, a second
 * unbind throws IllegalStateException.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StepEmergencyContactsFragment$EmergencyContactsAdapter$EmergencyContactsViewHolder_ViewBinding implements Unbinder {
  private StepEmergencyContactsFragment.EmergencyContactsAdapter.EmergencyContactsViewHolder target;

  @UiThread
  public StepEmergencyContactsFragment$EmergencyContactsAdapter$EmergencyContactsViewHolder_ViewBinding(
      StepEmergencyContactsFragment.EmergencyContactsAdapter.EmergencyContactsViewHolder target,
      View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'nameView'", TextView.class);
    target.contactView = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'contactView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepEmergencyContactsFragment.EmergencyContactsAdapter.EmergencyContactsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.contactView = null;
  }
}
