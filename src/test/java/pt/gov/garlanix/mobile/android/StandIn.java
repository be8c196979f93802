package pt.gov.garlanix.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import standin.server.StandInServer;

/**
 * Starts the stand-in server and points the app at it; call from @BeforeClass, before the
 * application is created. Also waits for Rx results that the app delivers on the main thread.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() {
        StandInServer server = StandInServer.start(0);
        System.setProperty("mai.baseUrl", server.baseUrl());
        return server;
    }

    public static <T> TestObserver<T> await(Single<T> single) throws InterruptedException {
        TestObserver<T> observer = single.test();
        for (int i = 0; i < 1000 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return observer;
    }
}
