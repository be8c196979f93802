/*
 * Lets the user check a vehicle plate. The typed plate is wrapped in a request envelope and sent
 * asynchronously through FetchDataInterface, and the activity itself receives the Retrofit
 * callbacks. While a request is pending the ViewAnimator shows its second child, and both
 * callbacks switch it back to the first. A successful reply is unescaped, parsed as XML and shown
 * in a dialog, which adds a directions option when the check succeeded.
 */
package pt.gov.garlanix.mobile.android.ui.platecheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;

import pt.gov.garlanix.mobile.android.MaiMobileApp;
import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.api.model.PlateRequestBody;
import pt.gov.garlanix.mobile.android.data.api.model.PlateRequestCheck;
import pt.gov.garlanix.mobile.android.data.api.model.PlateRequestEnvelope;
import pt.gov.garlanix.mobile.android.data.api.model.PlateResponseEnvelope;
import pt.gov.garlanix.mobile.android.data.api.model.PlateResponseResult;
import pt.gov.garlanix.mobile.android.data.api.services.FetchDataInterface;
import pt.gov.garlanix.mobile.android.util.UiUtils;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class PlateCheckActivity extends AppCompatActivity
        implements retrofit2.Callback<ResponseBody> {

    private FetchDataInterface fetchDataInterface;
    private Call<ResponseBody> call;

    @BindView(R.id.plate)
    EditText plateView;

    @BindView(R.id.view_switcher)
    ViewAnimator viewAnimator;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plate_check_activity);

        fetchDataInterface = MaiMobileApp.obtain(this).getFetchDataInterface();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding has to come after setContentView so that the plate field, the animator and the
        // submit button exist to be found.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.submit)
    public void onSubmit() {

        // Only empty text is rejected. Input made of spaces alone is still sent as is.
        if (plateView.getText().toString().length() == 0) {
            Toast.makeText(this, "Campo obrigat\u00f3rio", Toast.LENGTH_SHORT).show();
            return;
        }

        PlateRequestCheck plateRequestCheck = new PlateRequestCheck();
        plateRequestCheck.plate = plateView.getText().toString();

        PlateRequestBody plateRequestBody = new PlateRequestBody();
        plateRequestBody.check = plateRequestCheck;

        // The request is nested as envelope.body.check.plate.
        PlateRequestEnvelope plateRequestEnvelope = new PlateRequestEnvelope();
        plateRequestEnvelope.body = plateRequestBody;

        call = fetchDataInterface.getPlateInfo(plateRequestEnvelope);
        // enqueue returns at once. The result comes later in onResponse or onFailure on this
        // activity.
        call.enqueue(this);

        viewAnimator.setDisplayedChild(1);

        UiUtils.hideKeyboard(this, plateView);
    }

    @OnEditorAction(R.id.plate)
    public boolean onSearch(int id) {
        boolean result = false;
        // Only the search IME action submits and returns true. Other actions return false, so the
        // editor's default handling still runs.
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            onSubmit();
            result = true;
        }

        return result;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        if (response.isSuccessful()) {
            try {

                // Turning &lt; and &gt; back into angle brackets lets the escaped inner markup be
                // parsed as elements. For example, &lt;root&gt; becomes <root>. The patterns
                // contain no regex metacharacters, so replaceAll matches them literally.
                String content = response.body().string()
                        .replaceAll("&lt;", "<")
                        .replaceAll("&gt;", ">");

                Timber.d(content);

                // If a level of this chain is missing, or parsing fails, an exception is thrown
                // into the catch below, which logs it and tells the user.
                PlateResponseResult root = new Persister().read(PlateResponseEnvelope.class, content).body.check.result.root;

                int status = root.success;
                String message;
                // A success value of 0 shows the error message from the reply. Any other value
                // formats the four result fields into the success string.
                if (status == 0) {
                    message = root.errorMsg;
                } else {
                    message = getString(R.string.plate_check_success_msg,
                            root.parkingLot,
                            root.address,
                            root.local,
                            root.schedule);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog)
                        .setMessage(message)
                        .setPositiveButton("Ok", null);

                // The directions button is added only when the value is exactly 1, so values other
                // than 0 and 1 get the success text without it. The geo URI searches for the
                // address and the parking lot, and the chooser lets the user pick which app
                // handles it.
                if (status == 1) {
                    builder.setNeutralButton("Direcções", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+root.address+", "+root.parkingLot);
                            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            startActivity(Intent.createChooser(intent, ""));
                        }
                    });
                }

                builder.create().show();

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                Toast.makeText(this, "N\u00e3o foi poss\u00edvel ler a resposta", Toast.LENGTH_SHORT).show();
            }

        }

        // This runs for every response, successful or not, so the form always comes back. An
        // unsuccessful HTTP status gets no message.
        viewAnimator.setDisplayedChild(0);
    }

    @Override protected void onDestroy() {
        // A check still pending is cancelled with the screen.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override public void onFailure(Call<ResponseBody> call, Throwable t) {

        // Network and conversion failures are only logged, and the form is restored without
        // telling the user anything.
        Timber.e(t, t.getMessage());

        viewAnimator.setDisplayedChild(0);
    }
}
