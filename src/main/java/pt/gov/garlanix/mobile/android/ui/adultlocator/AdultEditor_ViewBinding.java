/*
 * Connects AdultEditor's annotated view fields to views under a root view, wires the birth-date
 * view's click to onDateBirthClicked, and reverses both in unbind. Every lookup is required, so a
 * missing id or a view of the wrong type fails at construction with a message that names the
 * field.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class AdultEditor_ViewBinding implements Unbinder {
  private AdultEditor target;

  private View dateBirthView;

  @UiThread
  public AdultEditor_ViewBinding(AdultEditor target) {
    // With no root given, this searches the activity's whole decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdultEditor_ViewBinding(final AdultEditor target, View source) {
    this.target = target;

    View view;
    target.adultNameView = Utils.findRequiredViewAsType(source, R.id.adult_name, "field 'adultNameView'", EditText.class);
    target.contactView = Utils.findRequiredViewAsType(source, R.id.contact, "field 'contactView'", EditText.class);
    target.contactNameView = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contactNameView'", EditText.class);
    target.idNumberView = Utils.findRequiredViewAsType(source, R.id.identification_number, "field 'idNumberView'", EditText.class);
    // The date view is found once and serves both as the field and as the click source. It is kept
    // here so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.date_birth, "field 'dateBirthView' and method 'onDateBirthClicked'");
    target.dateBirthView = Utils.castView(view, R.id.date_birth, "field 'dateBirthView'", TextView.class);
    dateBirthView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap does not open
    // two date pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateBirthClicked();
      }
    });
    target.genderView = Utils.findRequiredViewAsType(source, R.id.gender, "field 'genderView'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdultEditor target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adultNameView = null;
    target.contactView = null;
    target.contactNameView = null;
    target.idNumberView = null;
    target.dateBirthView = null;
    target.genderView = null;

    // Detaching the listener releases the anonymous class, which holds a reference to the
    // activity.
    dateBirthView.setOnClickListener(null);
    dateBirthView = null;
  }
}
