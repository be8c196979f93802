/*
 * Shows the splash layout and starts a sync. After a fixed delay it opens MainActivity and
 * finishes, passing on the push-notification flag as MainActivity's OPEN_FROM_PUSH extra.
 */
package pt.gov.garlanix.mobile.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.data.sync.SyncService;

public class SplashScreen extends AppCompatActivity {

    /**
     * Duration of wait
     **/
    private static final int SPLASH_DISPLAY_LENGTH = 5000;
    /**
     * Boolean extra read in onCreate; when true, MainActivity opens on alerts.
     */
    public static final String PUSH_NOTIFICATION_OPEN = "mai_mobile:splash_push_notification_open";

    private final Handler handler = new Handler();


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // Force sync
        Intent syncIntent = new Intent(this, SyncService.class);
        // The sync starts before the delay, so it runs while the splash is showing.
        startService(syncIntent);

        // Read now and kept final so the delayed runnable can use it.
        final boolean pushNotificationOpen = getIntent().getBooleanExtra(PUSH_NOTIFICATION_OPEN, false);

        // After 5000 ms the main screen opens; finish removes the splash from the back stack.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this,
                        MainActivity.class);

                if (pushNotificationOpen) {
                    intent.putExtra(MainActivity.OPEN_FROM_PUSH, true);
                }

                SplashScreen.this.startActivity(intent);
                SplashScreen.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
