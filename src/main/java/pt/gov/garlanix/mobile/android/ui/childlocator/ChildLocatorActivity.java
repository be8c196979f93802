/*
 * Wizard activity that collects a child-locator request through a StepperLayout and submits it.
 * The "type" extra (default 2, TYPE_NOMINAL) chooses the step adapter: nominal (one requester with
 * an address) or group (a person in charge and an institution). The steps write into one
 * ChildLocatorModel, which the package-private getter exposes. When the user completes the last
 * step, the model is turned into a request and sent through ChildLocatorService. Back moves back
 * one step or leaves the wizard; up leaves it.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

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
import pt.gov.garlanix.mobile.android.data.api.services.ChildLocatorService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildLocatorActivity extends AppCompatActivity implements StepperLayout.StepperListener {

    @BindView(R.id.stepper_layout) StepperLayout stepperLayout;

    /**
     * Bundle key for the step index that onCreate restores.
     */
    private static final String CURRENT_STEP_POSITION_KEY = "position";
    /**
     * Request type codes; they must match the values callers put in the "type" extra.
     */
    public static final int TYPE_NOMINAL = 2;
    public static final int TYPE_GROUP = 3;

    private ChildLocatorService childLocatorService;
    private int type;
    private ChildLocatorModel childLocatorModel;

    ChildLocatorModel getChildLocatorModel() {
        return childLocatorModel;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The model must exist before super.onCreate, which may restore step fragments whose
        // onCreate reads it.
        this.type = getIntent().getIntExtra("type", TYPE_NOMINAL);
        this.childLocatorModel = new ChildLocatorModel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_locator_wizard);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int startingStepPosition = 0;
        if (savedInstanceState != null) {
            startingStepPosition = savedInstanceState.getInt(CURRENT_STEP_POSITION_KEY);
        }
        childLocatorService = MaiMobileApp.obtain(this).getChildLocatorService();

        // With at most four steps every step fragment stays in memory and keeps its entered data
        // while the user pages.
        stepperLayout.setOffscreenPageLimit(3);
        // A type other than 2 or 3 sets no adapter, which leaves the stepper empty.
        if (type == TYPE_NOMINAL) {
            stepperLayout.setAdapter(new ChildLocatorNominalAdapter(getSupportFragmentManager(), this), startingStepPosition);
        } else if (type == TYPE_GROUP) {
            stepperLayout.setAdapter(new ChildLocatorGroupAdapter(getSupportFragmentManager(), this), startingStepPosition);
        }

        stepperLayout.setListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_STEP_POSITION_KEY, stepperLayout.getCurrentStepPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On later steps, back moves to the previous step. Only at step 0 does the default back
        // behaviour finish the activity.
        if (stepperLayout.getCurrentStepPosition() > 0) {
            stepperLayout.onBackClicked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCompleted(View completeButton) {
        int position = stepperLayout.getCurrentStepPosition();
        // Submits only from the last step: index 2 of 3 for the nominal flow, index 3 of 4 for
        // the group flow.
        if ((type == TYPE_NOMINAL && position == 2) || (type == TYPE_GROUP && position == 3)) {
            stepperLayout.showProgress("A enviar pedido...");
            // The send starts 2000 ms after the progress overlay appears, on the main thread;
            // Retrofit's callbacks also run there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    childLocatorService.sendRequest(childLocatorModel.buildRequest()).enqueue(new Callback<EnvelopeObj<String>>() {
                        @Override
                        public void onResponse(Call<EnvelopeObj<String>> call, Response<EnvelopeObj<String>> response) {
                            // Only a 2xx response closes the wizard; otherwise the user stays on
                            // the last step and can try again.
                            if (response.isSuccessful()) {
                                Toast.makeText(ChildLocatorActivity.this, "Pedido submetido!", Toast.LENGTH_SHORT).show();
                                stepperLayout.hideProgress();
                                finish();
                            } else {
                                Toast.makeText(ChildLocatorActivity.this, "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                                stepperLayout.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<EnvelopeObj<String>> call, Throwable t) {
                            Toast.makeText(ChildLocatorActivity.this, "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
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

    /**
     * Closes the wizard directly, skipping the step-by-step back handling.
     */
    @Override
    public void onReturn() {
        finish();
    }
}
