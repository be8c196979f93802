/*
 * Runs a three-step wizard in a StepperLayout and sends its answers as one request.
 * SafeSummerAdapter creates the step fragments. Each step reaches the shared SafeSummerModel
 * through getSafeSummerModel and stores its part there. When the last step completes, the model is
 * turned into a request and sent with SafeSummerService. The model is created in onCreate before
 * the adapter is attached, so every step that asks for it gets a non-null object. The back key
 * moves back through the steps before it leaves the activity.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.services.SafeSummerService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SafeSummerActivity extends AppCompatActivity implements StepperLayout.StepperListener {

    /**
     * Bundle key that onCreate reads to reopen the wizard at a step after recreation;
     * Bundle.getInt returns 0, the first step, when the key is absent.
     */
    private static final String CURRENT_STEP_POSITION_KEY = "position";

    @BindView(R.id.stepper_layout)
    StepperLayout stepperLayout;
    private SafeSummerService safeSummerService;
    private SafeSummerModel safeSummerModel;

    /**
     * SafeSummerExtraFragment writes its Extra here during verifyStep, and onCompleted reads the
     * whole model back through buildRequest.
     */
    public SafeSummerModel getSafeSummerModel() {
        return safeSummerModel;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.child_locator_wizard);
        // Binding has to follow setContentView, because the lookup for stepper_layout throws if
        // the view is not in the hierarchy yet.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The Up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int currentStepPosition = 0;
        if (savedInstanceState != null) {
            currentStepPosition = savedInstanceState.getInt(CURRENT_STEP_POSITION_KEY);
        }

        safeSummerService = MaiMobileApp.obtain(this).getSafeSummerService();

        // With only three steps, an off-screen limit of 3 keeps every step fragment alive, so each
        // step's views and typed values survive paging between steps.
        stepperLayout.setOffscreenPageLimit(3);
        // The model must exist before setAdapter, because steps created by the adapter may already
        // ask for it.
        safeSummerModel = new SafeSummerModel();
        stepperLayout.setListener(this);
        stepperLayout.setAdapter(new SafeSummerAdapter(getSupportFragmentManager(), this), currentStepPosition);
    }

    @Override
    public void onCompleted(final View completeButton) {
        // Only position 2, the last of the adapter's three steps, sends the request; a completion
        // reported at any other position does nothing.
        if(stepperLayout.getCurrentStepPosition() == 2) {
            stepperLayout.showProgress("A enviar pedido...");
            // The call is queued 2000 ms later on this thread's Handler, so the progress message
            // stays on screen at least that long before the network request starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // buildRequest reads both sender and extra, so both must have been stored by
                    // the steps before this runs.
                    safeSummerService.sendRequest(safeSummerModel.buildRequest())
                            .enqueue(new Callback<EnvelopeObj<String>>() {
                                @Override
                                public void onResponse(Call<EnvelopeObj<String>> call, Response<EnvelopeObj<String>> response) {
                                    // Only an HTTP 2xx status counts as success, and the envelope
                                    // body is not inspected; success closes the wizard.
                                    if(response.isSuccessful()) {
                                        Toast.makeText(SafeSummerActivity.this, "Pedido submetido!", Toast.LENGTH_SHORT).show();
                                        stepperLayout.hideProgress();
                                        finish();
                                    } else {
                                        // On a non-2xx reply the progress is hidden but the
                                        // activity stays open with the entered data, so completing
                                        // again resends.
                                        Toast.makeText(SafeSummerActivity.this, "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                                        stepperLayout.hideProgress();
                                    }
                                }

                                @Override
                                public void onFailure(Call<EnvelopeObj<String>> call, Throwable t) {
                                    // A transport failure such as no network is handled like an
                                    // error status: the user gets a message and the wizard stays
                                    // open.
                                    Toast.makeText(SafeSummerActivity.this, "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                                    stepperLayout.hideProgress();
                                }
                            });
                }
            }, 2000L);
        }
    }

    @Override
    public void onError(VerificationError verificationError) {

    }

    @Override
    public void onStepSelected(int newStepPosition) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReturn() {

    }

    @Override
    public void onBackPressed() {
        // On any step after the first, Back returns to the previous step instead of closing the
        // wizard.
        if(stepperLayout.getCurrentStepPosition() > 0) {
            stepperLayout.onBackClicked();
        } else {
            super.onBackPressed();
        }
    }
}
