/*
 * Passes location availability and result events on to another LocationCallback held through a
 * SoftReference. Once registered with the location client, this wrapper does not by itself keep
 * the listener strongly reachable. After the listener is cleared, both events are dropped without
 * error.
 */
package brivato.biblia;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

public class ForwardingLocationCallback extends LocationCallback {

    private final SoftReference<LocationCallback> listenerRef;

    public ForwardingLocationCallback(LocationCallback listener) {
        listenerRef = new SoftReference<LocationCallback>(listener);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        if (listenerRef.get() != null) {
            listenerRef.get().onLocationAvailability(locationAvailability);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        if (listenerRef.get() != null) {
            listenerRef.get().onLocationResult(locationResult);
        }
    }
}
