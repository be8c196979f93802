package pt.gov.garlanix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaiMobileAppTest {

    @Test
    public void onCreateStoresFirstStartTokensAndBuildsTheServices() {
        MaiMobileApp app = (MaiMobileApp) RuntimeEnvironment.getApplication();
        assertSame(app, MaiMobileApp.obtain(app));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (String key : new String[] {"vs-token", "eac-token", "eaa-token", "users-token"}) {
            assertEquals(key, "empty", prefs.getString(key, null));
        }
        assertNotNull(app.getFetchDataInterface());
        assertNotNull(app.getChildLocatorService());
        assertNotNull(app.getAdultLocatorService());
        assertNotNull(app.getSafeSummerService());
        assertNotNull(app.getOccurrencesRepository());
        assertNotNull(app.getFireRiskRepository());
        assertNotNull(app.getAlertsRepository());
        assertNotNull(app.getUserRepository());
    }
}
