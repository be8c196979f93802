/*
 * Connects ChildEditor's annotated view fields to views under a root view, wires the add-contact
 * button's click to onAddContactClicked, and reverses both in unbind. Every lookup is required, so
 * a missing id or a view of the wrong type fails at construction with a message that names the
 * field.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class ChildEditor_ViewBinding implements Unbinder {
  private ChildEditor target;

  private View addContactView;

  @UiThread
  public ChildEditor_ViewBinding(ChildEditor target) {
    // With no root given, this searches the activity's whole decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChildEditor_ViewBinding(final ChildEditor target, View source) {
    this.target = target;

    View view;
    target.nameView = Utils.findRequiredViewAsType(source, R.id.child_name, "field 'nameView'", EditText.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.child_age, "field 'ageView'", EditText.class);
    target.contactsList = Utils.findRequiredViewAsType(source, R.id.emergency_contacts, "field 'contactsList'", RecyclerView.class);
    // The button is kept here so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.add_contact, "method 'onAddContactClicked'");
    addContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddContactClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildEditor target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.ageView = null;
    target.contactsList = null;

    addContactView.setOnClickListener(null);
    addContactView = null;
  }
}
