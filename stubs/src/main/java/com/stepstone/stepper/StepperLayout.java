/*
 * Stand-in for com.stepstone.stepper.StepperLayout (the stepper library is not served here): a
 * small wizard view. It shows the adapter's step fragments one at a time in a container it creates,
 * with Back ("Voltar"), Next ("Seguinte") and Complete ("Concluir") buttons made in code. Next and
 * Complete call the current step's verifyStep() first; a failure goes to the step's onError and the
 * listener's onError. Back on the first step calls the listener's onReturn(). showProgress() shows
 * a message with a ProgressBar and blocks navigation until hideProgress().
 *
 * Every step fragment created stays added (the ones not shown are hidden), so steps keep their
 * views and input while the user pages; setOffscreenPageLimit is accepted and has no other effect.
 * The host must be a FragmentActivity (the adapter's FragmentManager adds fragments to the
 * container by id).
 */
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

public class StepperLayout extends LinearLayout {

    /**
     * Receives the wizard's events.
     */
    public interface StepperListener {

        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    /**
     * Id of the step container. Fixed rather than generated, so that step fragments the
     * FragmentManager restores after a recreation find their container again. Far above the ids
     * View.generateViewId() hands out and outside the 0x7f resource range.
     */
    public static final int STEP_CONTAINER_ID = 0x00515E01;

    private static final String TAG_PREFIX = "stepper_layout:step:";

    private final FrameLayout stepContainer;
    private final LinearLayout progressView;
    private final TextView progressMessage;
    private final Button backButton;
    private final Button nextButton;
    private final Button completeButton;

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int currentStepPosition;
    private boolean inProgress;

    /** The step whose onSelected() waits for its view to be created. */
    private Fragment pendingSelection;
    private boolean lifecycleCallbacksRegistered;

    private final FragmentManager.FragmentLifecycleCallbacks selectionCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    if (f == pendingSelection) {
                        pendingSelection = null;
                        ((Step) f).onSelected();
                    }
                }
            };

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        stepContainer = new FrameLayout(context);
        stepContainer.setId(STEP_CONTAINER_ID);
        content.addView(stepContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The progress overlay covers the steps and swallows their touches while it is shown.
        progressView = new LinearLayout(context);
        progressView.setOrientation(VERTICAL);
        progressView.setGravity(Gravity.CENTER);
        progressView.setBackgroundColor(Color.argb(200, 255, 255, 255));
        progressView.setClickable(true);
        progressView.addView(new ProgressBar(context));
        progressMessage = new TextView(context);
        progressMessage.setGravity(Gravity.CENTER);
        progressView.addView(progressMessage);
        progressView.setVisibility(GONE);
        content.addView(progressView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout navigation = new LinearLayout(context);
        navigation.setOrientation(HORIZONTAL);
        addView(navigation, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        backButton = new Button(context);
        backButton.setText("Voltar");
        navigation.addView(backButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        nextButton = new Button(context);
        nextButton.setText("Seguinte");
        navigation.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        completeButton = new Button(context);
        completeButton.setText("Concluir");
        navigation.addView(completeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompleteClicked();
            }
        });

        updateButtons();
    }

    /**
     * Sets the steps and shows the one at startingStepPosition (clamped to the adapter's range).
     */
    public void setAdapter(AbstractFragmentStepAdapter adapter, int startingStepPosition) {
        this.adapter = adapter;
        if (!lifecycleCallbacksRegistered) {
            adapter.getFragmentManager().registerFragmentLifecycleCallbacks(selectionCallbacks, false);
            lifecycleCallbacksRegistered = true;
        }
        int last = Math.max(0, adapter.getCount() - 1);
        showStep(Math.max(0, Math.min(startingStepPosition, last)));
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    /** Accepted for compatibility: every step fragment stays alive whatever the limit. */
    public void setOffscreenPageLimit(int limit) {
    }

    public int getCurrentStepPosition() {
        return currentStepPosition;
    }

    /** Shows the message with a spinner over the steps; navigation is ignored until hideProgress(). */
    public void showProgress(String progressMessage) {
        inProgress = true;
        this.progressMessage.setText(progressMessage);
        progressView.setVisibility(VISIBLE);
        updateButtons();
    }

    public void hideProgress() {
        inProgress = false;
        progressView.setVisibility(GONE);
        updateButtons();
    }

    /** Back: the previous step, or the listener's onReturn() on the first step. No verification. */
    public void onBackClicked() {
        if (inProgress || adapter == null) {
            return;
        }
        if (currentStepPosition > 0) {
            showStep(currentStepPosition - 1);
        } else if (listener != null) {
            listener.onReturn();
        }
    }

    /** Next: verifies the current step and moves to the following one if it passes. */
    public void onNextClicked() {
        if (inProgress || adapter == null || currentStepPosition >= adapter.getCount() - 1) {
            return;
        }
        if (verifyCurrentStep()) {
            showStep(currentStepPosition + 1);
        }
    }

    /** Complete: verifies the current (last) step and calls the listener's onCompleted if it passes. */
    public void onCompleteClicked() {
        if (inProgress || adapter == null) {
            return;
        }
        if (verifyCurrentStep() && listener != null) {
            listener.onCompleted(completeButton);
        }
    }

    public Button getNextButton() {
        return nextButton;
    }

    public Button getCompleteButton() {
        return completeButton;
    }

    /** The step fragment shown now, or null before an adapter is set. */
    public Fragment getCurrentStepFragment() {
        if (adapter == null) {
            return null;
        }
        return adapter.getFragmentManager().findFragmentByTag(TAG_PREFIX + currentStepPosition);
    }

    private boolean verifyCurrentStep() {
        Step step = (Step) getCurrentStepFragment();
        if (step == null) {
            return false;
        }
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            if (listener != null) {
                listener.onError(error);
            }
            return false;
        }
        return true;
    }

    private void showStep(int position) {
        FragmentManager fm = adapter.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment shown = fm.findFragmentByTag(TAG_PREFIX + position);
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment other = fm.findFragmentByTag(TAG_PREFIX + i);
            if (other != null && i != position && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        if (shown == null) {
            shown = (Fragment) adapter.createStep(position);
            transaction.add(STEP_CONTAINER_ID, shown, TAG_PREFIX + position);
        } else if (shown.isHidden()) {
            transaction.show(shown);
        }
        transaction.commitNowAllowingStateLoss();
        currentStepPosition = position;
        updateButtons();

        // onSelected() needs the step's views; a step added before the host has created its views
        // gets it from the lifecycle callback once they exist.
        if (shown.getView() != null) {
            pendingSelection = null;
            ((Step) shown).onSelected();
        } else {
            pendingSelection = shown;
        }
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }

    private void updateButtons() {
        boolean last = adapter == null || currentStepPosition >= adapter.getCount() - 1;
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);
        backButton.setEnabled(!inProgress);
        nextButton.setEnabled(!inProgress);
        completeButton.setEnabled(!inProgress);
    }
}
