/*
 * Wizard activity that collects an adult-locator request through a StepperLayout and submits it.
 * The "type" extra (default 2, TYPE_NOMINAL) chooses the step adapter and the request shape of one
 * AdultLocatorModel, which the package-private getter exposes. When the user completes the last
 * step, the model is turned into a request and sent through AdultLocatorService. Back and up
 * either move back one step or leave the wizard.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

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
import pt.gov.garlanix.mobile.android.data.api.services.AdultLocatorService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdultLocatorActivity extends AppCompatActivity implements StepperLayout.StepperListener {

    @BindView(R.id.stepper_layout) StepperLayout stepperLayout;

    /**
     * Bundle key for the step index that onCreate restores.
     */
    private static final String CURRENT_STEP_POSITION_KEY = "position";
    private AdultLocatorService adultLocatorService;
    /**
     * Request type codes. They must match the values callers put in the "type" extra, and
     * AdultLocatorModel also compares against them to decide how the request is built.
     */
    public static final int TYPE_NOMINAL = 2;
    public static final int TYPE_CARETAKER = 3;
    public static final int TYPE_INSTITUTION = 4;
    private int type;
    private AdultLocatorModel adultLocatorModel;

    AdultLocatorModel getAdultLocatorModel() {
        return adultLocatorModel;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_locator_wizard);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int startingStepPosition = 0;
        if (savedInstanceState != null) {
            startingStepPosition = savedInstanceState.getInt(CURRENT_STEP_POSITION_KEY);
        }
        adultLocatorService = MaiMobileApp.obtain(this).getAdultLocatorService();

        // Keeps up to three pages alive on each side, so with at most four steps every step
        // fragment stays in memory and keeps its entered data while the user pages.
        stepperLayout.setOffscreenPageLimit(3);
        this.type = getIntent().getIntExtra("type", TYPE_NOMINAL);
        this.adultLocatorModel = new AdultLocatorModel(this.type);
        // A type outside 2..4 sets no adapter, which leaves the stepper empty.
        if (type == TYPE_NOMINAL) {
            stepperLayout.setAdapter(new AdultLocatorNominalAdapter(getSupportFragmentManager(), this), startingStepPosition);
        } else if (type == TYPE_CARETAKER) {
            stepperLayout.setAdapter(new AdultLocatorCareTakerAdapter(getSupportFragmentManager(), this), startingStepPosition);
        } else if (type == TYPE_INSTITUTION) {
            stepperLayout.setAdapter(new AdultLocatorInstitutionAdapter(getSupportFragmentManager(), this), startingStepPosition);
        }

        stepperLayout.setListener(this);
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
        // Submits only from the last step: index 2 of 3 for the nominal and caretaker flows, index
        // 3 of 4 for the institution flow. Completing at any other position does nothing here.
        if ((type == TYPE_NOMINAL && position == 2) || (type == TYPE_CARETAKER && position == 2) || (type == TYPE_INSTITUTION && position == 3)) {
            stepperLayout.showProgress("A enviar pedido...");
            // The send starts 2000 ms after the progress overlay appears. The Handler is created
            // on the main thread, so the Runnable runs there. Retrofit's Android callbacks also
            // run on the main thread, so they can show toasts and update the stepper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // buildRequest runs only at this moment, so the request holds whatever the
                    // model contains when the delay ends.
                    adultLocatorService.sendRequest(adultLocatorModel.buildRequest()).enqueue(new Callback<EnvelopeObj<String>>() {
                        @Override
                        public void onResponse(Call<EnvelopeObj<String>> call, Response<EnvelopeObj<String>> response) {
                            // Only a 2xx response closes the wizard. A non-2xx response or a
                            // network failure hides the progress overlay and leaves the user on
                            // the last step, where they can try again.
                            if (response.isSuccessful()) {
                                Toast.makeText(AdultLocatorActivity.this, "Pedido submetido!", Toast.LENGTH_SHORT).show();
                                stepperLayout.hideProgress();
                                finish();
                            } else {
                                Toast.makeText(AdultLocatorActivity.this, "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
                                stepperLayout.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<EnvelopeObj<String>> call, Throwable t) {
                            Toast.makeText(AdultLocatorActivity.this, "Ocorreu um problema. Tente mais tarde.", Toast.LENGTH_SHORT).show();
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
