/*
 * Starts the app under Robolectric the way a launch from the home screen would, and serves as the
 * shared launcher for other UI tests. launch builds SplashScreen, runs each SyncService intent it
 * started by hand, advances the main looper past the splash delay, and builds MainActivity from
 * the intent the splash started. It then polls markers until the map has shown markers for a
 * while. markers reads the security fragment's map through its cluster renderer, and the start
 * test prints the drawer and markers and draws the window into a PNG file.
 */
package pt.gov.garlanix.mobile.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pt.gov.garlanix.mobile.android.R;
import pt.gov.garlanix.mobile.android.StandIn;
import pt.gov.garlanix.mobile.android.data.sync.SyncService;
import standin.server.StandInServer;

/**
 * The app's start under Robolectric, against the stand-in server: the manifest's application,
 * the launcher SplashScreen (whose sync runs as the system would run the started service), and
 * after its delay MainActivity on the security screen. Prints what the screen shows and saves a
 * screenshot to target/main-screen.png. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    /** Starts the app from its launcher and returns the main screen once its map has markers. */
    public static MainActivity launch() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent service;
        // Started services are only recorded, not run, so each SyncService intent is given to a
        // built IntentService whose handleIntent runs the sync on this thread; other started
        // services are popped and dropped.
        while ((service = shadowOf(splash.getApplication()).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(SyncService.class, service).create().handleIntent();
            }
        }
        // Five seconds of looper time lets the splash's delayed start of MainActivity fire before
        // it is read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The clustering renders on background threads, then again after the camera fits the
        // markers: wait for the first markers and a little more.
        for (int i = 0, settled = 0; i < 400 && settled < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            // settled counts polls in a row that found markers and drops to zero when none show;
            // the loop stops after 40 such polls or 400 polls in all, so markers first seen at
            // poll 10 end it at poll 49.
            settled = markers(activity).isEmpty() ? 0 : settled + 1;
        }
        return activity;
    }

    /**
     * What the security map shows: one line per marker, a station's name or a cluster's size
     * and names.
     */
    public static List<String> markers(MainActivity activity) {
        // Returns an empty list when no fragment is tagged security or it is not added.
        final List<String> shown = new ArrayList<>();
        Fragment security = activity.getSupportFragmentManager().findFragmentByTag("security");
        if (security == null || !security.isAdded()) {
            return shown;
        }
        for (Fragment child : security.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseMapFragment && child.getView() != null) {
                final BaseMapFragment map = (BaseMapFragment) child;
                // The looper idle after this call gives the callback the chance to fill shown
                // before the list is returned.
                map.getMapAsync((GoogleMap googleMap) -> {
                    @SuppressWarnings("unchecked")
                    DefaultClusterRenderer<MaiClusterItem> renderer =
                            (DefaultClusterRenderer<MaiClusterItem>) map.mClusterManager.getRenderer();
                    for (Marker marker : googleMap.getMarkers()) {
                        // The renderer maps a marker back to its cluster; null means the marker
                        // stands for one item and is shown by its title.
                        Cluster<MaiClusterItem> cluster = renderer.getCluster(marker);
                        if (cluster == null) {
                            shown.add(marker.getTitle());
                        } else {
                            List<String> names = new ArrayList<>();
                            for (MaiClusterItem item : cluster.getItems()) {
                                names.add(item.getTitle());
                            }
                            // A cluster of two, for example, gives a line beginning with 2
                            // together: followed by both titles joined with commas.
                            shown.add(cluster.getSize() + " together: " + String.join(", ", names));
                        }
                    }
                });
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return shown;
    }

    /**
     * Serves this class's own test; other classes that call launch start their own server.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();

        // Prints the action bar title, each drawer entry with the checked one marked, and one line
        // per marker.
        System.out.println("== Screen: " + activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("drawer: " + drawer.getItem(i).getTitle()
                    + (drawer.getItem(i).isChecked() ? " (selected)" : ""));
        }
        for (String marker : markers(activity)) {
            System.out.println("marker: " + marker);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the class's qualifiers, and the
        // native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative path, so the file is written under target in the working directory, which must
        // already exist for FileOutputStream to open it.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
