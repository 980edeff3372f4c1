/*
 * Runs high-accuracy fused location updates on one shared instance, stores each latest fix in
 * PadresCebadas.lastLocation, and forwards results to a Listener. startUpdates registers a
 * ForwardingLocationCallback wrapping this object. stopUpdates unregisters that same wrapper and
 * drops the listener.
 */
package brivato.biblia;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationUpdater extends LocationCallback {

    private static LocationUpdater instance;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback internalCallback;

    private Listener callback;

    public static LocationUpdater getInstance() {
        if (instance == null) {
            instance = new LocationUpdater();
        }
        return instance;
    }

    private LocationRequest createRequest() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: an update is wanted every 20 s, none faster than every 5
        // s, and updates may be batched and delivered up to 30 s late.
        request.setFastestInterval(5000);
        request.setMaxWaitTime(30000);
        request.setInterval(20000);
        return request;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (callback != null) {
            // The listener is called even with a null result; only the stored location is skipped
            // then.
            callback.onLocation(locationResult);
        }
        if (locationResult != null) {
            PadresCebadas.lastLocation = locationResult.getLastLocation();
        }
    }

    public interface Listener {
        void onLocation(LocationResult locationResult);
    }

    public void stopUpdates() {
        if (fusedClient != null) {
            try {
                // Removal must use the same wrapper that was passed to requestLocationUpdates. A
                // SecurityException is swallowed and leaves fusedClient set.
                fusedClient.removeLocationUpdates(internalCallback);
                fusedClient = null;
            } catch (SecurityException se) {

            }
            // When fusedClient is already null, this line is not reached and the listener stays in
            // place.
            callback = null;
        }
    }

    /**
     * Because the MissingPermission lint is suppressed, callers must already hold a location
     * permission.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates(Context context, Listener callback) {
        // Each call creates a new wrapper and client without removing an earlier registration, so
        // stopUpdates should come first when restarting.
        this.callback = callback;
        internalCallback = new ForwardingLocationCallback(this);
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        fusedClient.requestLocationUpdates(createRequest(), internalCallback, null);
    }
}
