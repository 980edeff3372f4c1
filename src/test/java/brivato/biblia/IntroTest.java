/*
 * Robolectric tests that drive IntroActivity as a user would. Each swipes to a slide, taps its
 * button or icon, and answers the permission request or settings screen by hand. It then checks
 * the requests made, the preferences written, the toasts shown and the lines logged under
 * FirebaseAnalytics. A fresh activity is set up before each test and torn down afterwards unless
 * the test destroyed it itself. The helpers idle the main looper after each action so posted work
 * and fragment transactions finish before the assertions, and some checks read private
 * LocationUpdater fields by reflection.
 */
package brivato.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The onboarding slides, their permission requests and location updates, run through IntroActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * These are the pager positions of the slides; position 0 is the introduction slide, whose
     * button is hidden.
     */
    static final int LOCATION = 1, PHONE = 2, OVERLAY = 3, AUTOSTART = 4, FINISH = 5;

    ActivityController<IntroActivity> controller;
    IntroActivity activity;
    Application app;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(IntroActivity.class).setup();
        activity = controller.get();
        app = activity.getApplication();
    }

    @After
    public void finish() {
        if (!activity.isDestroyed()) {
            // Skipped when a test has already destroyed the activity itself, as
            // swipingReplaysThePendingRequest does.
            controller.pause().stop().destroy();
        }
    }

    /** Swipes to the slide and returns its fragment's view. */
    View slide(int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Idling runs the pager's pending fragment transaction, so the fragment for the position
        // exists before requireView.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(position).requireView();
    }

    Fragment fragment(int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
        // how the page's fragment is found here.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    void tap(int position) {
        slide(position).findViewById(R.id.allowButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last permission request, as the device would after the user's choice. */
    ShadowActivity.PermissionsRequest answer(boolean grant) {
        // Takes the most recent request only. The results array holds a single entry, so this fits
        // requests for one permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granting in the shadow application first makes later permission checks agree with
            // the answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED};
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Feeds the answer back through the activity's result path under the platform's
        // permission-request key, so the request code routes it to the fragment that asked.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    static boolean logged(String event, String action, String label) {
        // A match needs a log line that starts with the event name and a space and contains both
        // the Action= and Label= parts, e.g. a "Permission" line with Action=Location and
        // Label=Granted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(event + " ") && item.msg.contains("Action=" + action)
                    && item.msg.contains("Label=" + label)) {
                return true;
            }
        }
        return false;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void sixSlidesEachWithItsTextIconAndButton() {
        int[] titles = {R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title,
                R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
        int[] descs = {R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc,
                R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
        int[] icons = {R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state,
                R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            View view = slide(i);
            assertEquals(activity.getString(titles[i]), ((TextView) view.findViewById(R.id.subTitle)).getText().toString());
            assertEquals(activity.getString(descs[i]), ((TextView) view.findViewById(R.id.description)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) view.findViewById(R.id.logoIcon)).getDrawable()).getCreatedFromResId());
            TextView button = view.findViewById(R.id.allowButton);
            // Only slide 0 hides its button, and only the FINISH button reads never_permission
            // instead of allow.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, button.getVisibility());
            assertEquals(activity.getString(i == FINISH ? R.string.never_permission : R.string.allow), button.getText().toString());
        }
    }

    @Test
    public void locationAskedGrantedStartsUpdates() throws Exception {
        tap(LOCATION);
        ShadowActivity.PermissionsRequest request = answer(true);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // Masking with 0xffff drops the high bits that a fragment's request code gains when routed
        // through its activity, leaving the 25 the slide asked with.
        assertEquals(25, request.requestCode & 0xffff);
        // A non-null fusedClient shows that location updates started after the grant.
        assertNotNull(field(LocationUpdater.getInstance(), "fusedClient"));
        assertTrue(logged("Permission", "Location", "Granted"));
    }

    @Test
    public void locationHeldStartsUpdatesUntilTheSlideStops() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission already held, tapping the icon starts updates straight away and no
        // request is made.
        slide(LOCATION).findViewById(R.id.logoIcon).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        LocationUpdater updater = LocationUpdater.getInstance();
        // The slide's fragment is the callback that receives locations, and it is reached through
        // a ForwardingLocationCallback.
        assertSame(fragment(LOCATION), field(updater, "callback"));
        LocationCallback given = (LocationCallback) field(updater, "internalCallback");
        assertTrue(given instanceof ForwardingLocationCallback);
        LocationResult result = LocationResult.create(Arrays.asList(new Location("fused"), new Location("fused")));
        given.onLocationResult(result);
        // Of a two-location result, the last location becomes PadresCebadas.lastLocation.
        assertSame(result.getLocations().get(1), PadresCebadas.lastLocation);

        // Stopping the activity stops the slide, which clears both the client and the callback of
        // the updater.
        controller.pause().stop();
        assertNull(field(updater, "fusedClient"));
        assertNull(field(updater, "callback"));
        controller.destroy();
    }

    @Test
    public void phoneStateAskedAndGranted() {
        tap(PHONE);
        ShadowActivity.PermissionsRequest request = answer(true);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(35, request.requestCode & 0xffff);
        assertTrue(logged("Permission", "State", "Granted"));
        // A grant shows no toast; only denials do.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void phoneStateAlreadyHeldAsksNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(PHONE);
        // An already held permission is not asked for again.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void everyDenialIsLoggedAndToasted() {
        tap(LOCATION);
        answer(false);
        assertTrue(logged("Permission", "Location", "Denied"));
        assertEquals(activity.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
        // Swiping to PHONE replays the location request still pending from the earlier slide, and
        // it is answered first. The toast is then reset so the next check sees only the phone
        // denial's toast.
        slide(PHONE);
        answer(false);
        ShadowToast.reset();
        tap(PHONE);
        answer(false);
        assertTrue(logged("Permission", "State", "Denied"));
        assertEquals(activity.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayOpensSettingsUntilAllowed() {
        tap(OVERLAY);
        // Overlays are not allowed by default in the shadow settings, so the tap opens this
        // package's overlay settings for a result instead of logging Granted.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.intent.getAction());
        assertEquals("package:brivato.biblia", opened.intent.getDataString());
        assertFalse(logged("Permission", "Overlay", "Granted"));
        // Returning without the permission shows the same denial toast as the other slides.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());

        // Once overlays are allowed, requestOverlayPermission returns true, no screen opens and
        // Granted is logged.
        ShadowSettings.setCanDrawOverlays(true);
        tap(OVERLAY);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(logged("Permission", "Overlay", "Granted"));
    }

    @Test
    public void autostartOpensTheFirstScreenThatResolves() {
        Intent[] intents = AppUtils.cconocesDespues.autostartIntents;
        ResolveInfo info = new ResolveInfo();
        // Only intents[2] is made to resolve, so it is the one started even though two entries
        // come before it. The null that follows shows no second screen was opened.
        info.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(intents[2].getComponent());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intents[2], info);
        tap(AUTOSTART);
        assertEquals(intents[2].getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Opening a maker screen stores chinesePermission 1 in the app's own preferences and
        // pref_perm_autostart true in the default preferences.
        assertEquals(1, AppUtils.cconocesDespues.getPreferences(app).getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));
    }

    @Test
    public void autostartWithNoScreenStoresNothing() {
        // With no maker screen resolvable, nothing starts and neither preference key is written.
        tap(AUTOSTART);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppUtils.cconocesDespues.getPreferences(app).contains("chinesePermission"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_perm_autostart"));
    }

    /**
     * The finish button shows a confirmation that can't be cancelled by back or outside taps; the
     * two tests below press its buttons.
     */
    AlertDialog confirm() {
        tap(FINISH);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.never_permission_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void neverAskConfirmedStoresAndLogs() {
        // Confirming stores neverPermissions and logs the Never permissions click.
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.cconocesDespues.getPreferences(app).getBoolean("neverPermissions", false));
        assertTrue(logged("Intro", "Click", "Never permissions"));
    }

    @Test
    public void neverAskDeclinedStoresNothing() {
        // Declining writes no key and logs nothing.
        confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppUtils.cconocesDespues.getPreferences(app).contains("neverPermissions"));
        assertFalse(logged("Intro", "Click", "Never permissions"));
    }

    @Test
    public void swipingReplaysThePendingRequest() {
        PadresCebadas padres = (PadresCebadas) app;
        // Reaching the location slide only records its title id as pending; nothing is requested
        // yet.
        slide(LOCATION);
        assertEquals(R.string.location_title, padres.getPendingPermission());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Leaving for PHONE sends the pending location request and makes the phone title the
        // pending one.
        slide(PHONE);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(R.string.phone_state_title, padres.getPendingPermission());
        // Destroying the activity resets the pending value to 0.
        controller.pause().stop().destroy();
        assertEquals(0, padres.getPendingPermission());
    }
}
