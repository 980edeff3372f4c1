/*
 * Checks, under Robolectric, that the location updater hands each result its callback receives to
 * a listener until updates stop, that an analytics event reaches both analytics services, and that
 * turning the pref_analytics preference off blocks sending. Each analytics service writes its
 * events to the log under its own tag, and the logs helper reads those messages back so the tests
 * can compare exact strings.
 */
package brivato.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The location updater's listener and stops, and analytics. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesAndAnalyticsTest {

    final LocationUpdater updater = LocationUpdater.getInstance();

    @Test
    public void listenerGetsEachResultUntilStopped() throws Exception {
        // Stopping first means the fusedClient check and the start below both begin from a stopped
        // updater.
        updater.stopUpdates();
        assertNull(IntroTest.field(updater, "fusedClient"));
        final List<LocationResult> heard = new ArrayList<>();
        LocationUpdater.Listener listener = new LocationUpdater.Listener() {
            @Override
            public void onLocation(LocationResult locationResult) {
                heard.add(locationResult);
            }
        };
        updater.startUpdates(RuntimeEnvironment.getApplication(), listener);
        // The test takes the updater's callback and invokes it directly, so it can feed results
        // without any real location provider.
        LocationCallback given = (LocationCallback) IntroTest.field(updater, "internalCallback");
        LocationResult result = LocationResult.create(Arrays.asList(new Location("fused")));
        given.onLocationResult(result);
        assertEquals(Arrays.asList(result), heard);

        updater.stopUpdates();
        // Stopping twice shows that a second stop on a stopped updater is accepted; the result
        // sent afterwards must not reach the listener, so heard keeps size 1.
        updater.stopUpdates();
        given.onLocationResult(LocationResult.create(Arrays.asList(new Location("fused"))));
        assertEquals(1, heard.size());
        assertNull(IntroTest.field(updater, "fusedClient"));
    }

    /**
     * Returns the messages logged under tag in logging order, so an index selects the nth event.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void eventsReachBothServicesAndEachScreenIsLogged() {
        Application app = RuntimeEnvironment.getApplication();
        Analytics.cconocesDespues.logEvent(app, "Screen View", "Tap", "Intro");
        assertTrue(IntroTest.logged("Screen_View", "Tap", "Intro"));
        // The Facebook logger keeps the event name with its space, while the Firebase check above
        // expects an underscore.
        assertEquals(Arrays.asList("Screen View Bundle[{Tap=Intro}]"), logs("AppEventsLogger"));

        Robolectric.buildActivity(IntroActivity.class).setup();
        Robolectric.buildActivity(EntraronseSenor.class).setup();
        List<String> firebase = logs("FirebaseAnalytics");
        // The first entry comes before the two screen_view events, so IntroActivity's view sits at
        // index 1 and EntraronseSenor's at index 2.
        assertEquals(3, firebase.size());
        assertEquals("screen_view Bundle[{screen_class=IntroActivity, screen_name=Intro}]", firebase.get(1));
        assertEquals("screen_view Bundle[{screen_class=EntraronseSenor, screen_name=Reader}]", firebase.get(2));
    }

    @Test
    public void analyticsTurnedOffSendsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Writing false before logEvent is what blocks both services, so both logs stay empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_analytics", false).apply();
        Analytics.cconocesDespues.logEvent(app, "Screen View", "Tap", "Intro");
        assertTrue(logs("FirebaseAnalytics").isEmpty());
        assertTrue(logs("AppEventsLogger").isEmpty());
    }
}
