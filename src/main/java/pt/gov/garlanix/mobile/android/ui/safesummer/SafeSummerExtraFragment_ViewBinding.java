/*
 * Binds SafeSummerExtraFragment's view fields to views under the fragment's root, and wires the
 * listeners that call its click and switch handlers; unbind reverses both. Each view is looked up
 * as required and cast to its field's type, so a missing id or a wrong widget class throws during
 * binding. The clickable views and the switch are also kept in this object's own fields, so unbind
 * can still detach their listeners after clearing the fragment's fields.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class SafeSummerExtraFragment_ViewBinding implements Unbinder {
  private SafeSummerExtraFragment target;

  /**
   * Kept only so unbind can remove the listeners attached in the constructor.
   */
  private View beginDateClickView;
  private View endDateClickView;
  private View hasAlarmCompoundView;

  @UiThread
  public SafeSummerExtraFragment_ViewBinding(final SafeSummerExtraFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.begin_date, "field 'beginDate' and method 'onBeginDateClicked'");
    target.beginDate = Utils.castView(view, R.id.begin_date, "field 'beginDate'", TextView.class);
    beginDateClickView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one, so a
    // quick double tap opens one date picker rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBeginDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date, "field 'endDate' and method 'onEndDateClicked'");
    target.endDate = Utils.castView(view, R.id.end_date, "field 'endDate'", TextView.class);
    endDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEndDateClicked();
      }
    });
    // The container is only shown or hidden, so it is bound as a plain View with no cast.
    target.centralAlarmViewContainer = Utils.findRequiredView(source, R.id.central_alarm_container, "field 'centralAlarmViewContainer'");
    target.centralAlarmView = Utils.findRequiredViewAsType(source, R.id.central_alarm, "field 'centralAlarmView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.has_alarm, "field 'hasAlarmView' and method 'hasAlarm'");
    target.hasAlarmView = Utils.castView(view, R.id.has_alarm, "field 'hasAlarmView'", Switch.class);
    hasAlarmCompoundView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.hasAlarm(checked);
      }
    });
    target.hasRequestsView = Utils.findRequiredViewAsType(source, R.id.has_requests, "field 'hasRequestsView'", Switch.class);
    target.absenceContactView = Utils.findRequiredViewAsType(source, R.id.absenceContact, "field 'absenceContactView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SafeSummerExtraFragment target = this.target;
    // unbind works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beginDate = null;
    target.endDate = null;
    target.centralAlarmViewContainer = null;
    target.centralAlarmView = null;
    target.hasAlarmView = null;
    target.hasRequestsView = null;
    target.absenceContactView = null;

    // Detaching the listeners stops the views from holding callbacks that still point at the
    // fragment.
    beginDateClickView.setOnClickListener(null);
    beginDateClickView = null;
    endDateClickView.setOnClickListener(null);
    endDateClickView = null;
    ((CompoundButton) hasAlarmCompoundView).setOnCheckedChangeListener(null);
    hasAlarmCompoundView = null;
  }
}
