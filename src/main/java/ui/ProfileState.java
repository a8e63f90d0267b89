package ui;

import android.annotation.SuppressLint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

import com.sellerex.titan.LocationService;

/**
 * Starts location updates for a LocationService once the permission is held: picks the best
 * enabled fine provider, reports its last known fix if it beats the last one, then requests updates.
 */
public final class ProfileState implements Runnable {
    public final LocationService service;
    public final LocationListener listener;

    public ProfileState(LocationService service, LocationListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        service.provider = service.locationManager.getBestProvider(criteria, true);
        if (service.provider == null) {
            return;
        }
        Location lastKnown = service.locationManager.getLastKnownLocation(service.provider);
        if (LocationService.isBetterLocation(lastKnown, LocationService.lastLocation)) {
            listener.onLocationChanged(lastKnown);
        }
        service.locationManager.requestLocationUpdates(service.provider, 0L, 0.0f, listener);
    }
}
