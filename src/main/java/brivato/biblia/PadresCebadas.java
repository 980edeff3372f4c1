package brivato.biblia;

import android.app.Application;
import android.location.Location;

/**
 * The application: holds the last known location and the permission request still pending
 * between slides, and starts analytics.
 */
public class PadresCebadas extends Application {

    public static Location lastLocation;
    /** A slide title string id, or 0 for none. */
    private int pendingPermission = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.cconocesDespues.initFirebase(this);
        Analytics.cconocesDespues.initFacebook(this);
    }

    public int getPendingPermission() {
        return pendingPermission;
    }

    public void setPendingPermission(int pendingPermission) {
        this.pendingPermission = pendingPermission;
    }
}
