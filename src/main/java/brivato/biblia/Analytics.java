/*
 * Sends app events to Firebase Analytics and to the Facebook app-events logger. Each sink is used
 * only after its init method has set it; until then that sink is skipped. logEvent does nothing
 * unless AppUtils reports analytics allowed for the context. The enum's one constant is the shared
 * instance, and the Facebook logger is held in a static field.
 */
package brivato.biblia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {

    cconocesDespues;
    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void logEvent(Context ctx, String event, String action, String label) {
        if (AppUtils.cconocesDespues.isAnalyticsAllowed(ctx)) {
            Bundle bundle = new Bundle();
            bundle.putString("Action", action);
            bundle.putString("Label", label);
            if (firebaseAnalytics != null) {
                // Spaces become underscores for Firebase, so "Permission Asked" is sent as
                // "Permission_Asked"; the Facebook call below gets the name as given.
                firebaseAnalytics.logEvent(event.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle facebookBundle = new Bundle();
                // Facebook gets one parameter keyed by the action text, with the label as its
                // value. For example, ("Click", "Never permissions") becomes {Click: Never
                // permissions}, not the fixed Action and Label keys that Firebase gets.
                facebookBundle.putString(action, label);
                facebookLogger.logEvent(event, facebookBundle);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Screen class is the activity's class name relative to its package; nothing is sent before
     * initFirebase has run.
     */
    public void logScreenView(Activity activity, String value) {
        if (firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, value);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
