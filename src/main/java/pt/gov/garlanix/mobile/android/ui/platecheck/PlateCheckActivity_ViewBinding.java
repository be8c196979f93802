/*
 * Connects PlateCheckActivity's annotated fields and handlers to its views. The constructor looks
 * up each view by id, stores it in the target, and wires the editor-action and click listeners to
 * onSearch and onSubmit. unbind undoes this, using the view references kept here to detach those
 * listeners.
 */
package pt.gov.garlanix.mobile.android.ui.platecheck;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.gov.garlanix.mobile.android.R;

public class PlateCheckActivity_ViewBinding implements Unbinder {
  private PlateCheckActivity target;

  private View plateSearchView;

  private View submitView;

  @UiThread
  public PlateCheckActivity_ViewBinding(PlateCheckActivity target) {
    // This form searches the whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlateCheckActivity_ViewBinding(final PlateCheckActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.plate, "field 'plateView' and method 'onSearch'");
    target.plateView = Utils.castView(view, R.id.plate, "field 'plateView'", EditText.class);
    plateSearchView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onSearch(actionId);
      }
    });
    target.viewAnimator = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewAnimator'", ViewAnimator.class);
    view = Utils.findRequiredView(source, R.id.submit, "method 'onSubmit'");
    submitView = view;
    // DebouncingOnClickListener ignores repeated clicks that come in quick succession, so a double
    // tap does not call onSubmit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlateCheckActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.plateView = null;
    target.viewAnimator = null;

    ((TextView) plateSearchView).setOnEditorActionListener(null);
    plateSearchView = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
