/*
 * Requests fine-location permission, tracks location updates and forwards each fix to native code.
 * startUpdatingLocation checks the permission on the UI thread and either posts a ProfileState
 * built with this service or registers the service as an activity event listener and asks for the
 * permission with request code 1; onRequestPermissionsResult handles that answer and posts the
 * same ProfileState when granted. Each fix arriving in onLocationChanged is saved in lastLocation
 * and reported through locationChanged on the view thread, tagged with the value given to init.
 * stopUpdatingLocation removes both the updates and the listener.
 */
package com.sellerex.titan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import androidx.core.content.ContextCompat;

import app.PermissionHelper;
import ui.ProfileState;

public class LocationService implements LocationListener, GameApp.ActivityEventListener {
    /**
     * Static, so it holds the most recent fix from any instance and stays set after updates stop.
     */
    public static Location lastLocation = null;
    public final String[] requiredPermissions = {"android.permission.ACCESS_FINE_LOCATION"};
    public final GameApp game;
    public final LocationManager locationManager;
    public String provider;
    /**
     * Set only by init, and passed unchanged as the id argument of every locationChanged call.
     */
    public long minTime;

    public LocationService() {
        GameApp gameApp = GameApp.getInstance();
        this.game = gameApp;
        this.locationManager = (LocationManager) gameApp.getSystemService("location");
    }

    public static native void locationChanged(long id, double lat, double lng);

    /**
     * Prefers any fix over none and judges by age first, then accuracy, then provider. For
     * example, against a fix 1 minute older and 30 m accurate, a new 50 m fix has accuracyDelta
     * 20, so it wins only if both share a provider; a fix 3 minutes newer always wins, and one 3
     * minutes older always loses.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isMoreAccurate;
        if (currentBestLocation == null && location != null) {
            return true;
        }
        if (location == null) {
            return false;
        }
        long locationTime = location.getTime();
        long TWO_MINUTES = 120000;
        boolean isSignificantlyNewer = locationTime - currentBestLocation.getTime() > TWO_MINUTES;
        boolean isSignificantlyOlder = locationTime - currentBestLocation.getTime() < -TWO_MINUTES;
        boolean isNewer = locationTime - currentBestLocation.getTime() > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // The cast truncates, so differences under one metre count as equal accuracy; a newer fix
        // of equal accuracy then wins through the isNewer check below.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        if (accuracyDelta < 0) {
            isMoreAccurate = true;
        } else {
            isMoreAccurate = false;
        }
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        String provider1 = location.getProvider();
        String provider2 = currentBestLocation.getProvider();
        boolean isFromSameProvider;
        if (provider1 == null) {
            isFromSameProvider = provider2 == null;
        } else {
            isFromSameProvider = provider1.equals(provider2);
        }
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    public void init(long out) {
        this.minTime = out;
    }

    /**
     * A missing setting leaves the mode at 0, so the method reports location as off.
     */
    public boolean isEnabled() {
        boolean isLocationOn = false;
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(this.game.getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
        }
        if (locationMode != 0) {
            isLocationOn = true;
        }
        return isLocationOn;
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // The posted Runnable captures this call's location, so the native side gets these
        // coordinates even if lastLocation changes before it runs.
        this.game.runOnView(new Runnable() {
            public void run() {
                LocationService.locationChanged(LocationService.this.minTime, location.getLatitude(), location.getLongitude());
            }
        });
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider1) {
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider1) {
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider1, int status, Bundle b) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantsState) {
        GameApp.ActivityEventListener listener = this;
        // Only request code 1, the code startUpdatingLocation uses, is handled; the listener is
        // removed first, so a later request must register it again.
        if (requestCode == 1) {
            this.game.removeActivityEventListener(listener);
            String[] strArr = this.requiredPermissions;
            int length = strArr.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String permission = strArr[i];
                boolean permissionGranted = false;
                int j = 0;
                while (true) {
                    if (j >= permissions.length) {
                        break;
                    } else if (!permissions[j].equals(permission) || grantsState[j] != 0) {
                        j++;
                    } else {
                        permissionGranted = true;
                        break;
                    }
                }
                if (permissionGranted) {
                    GameApp.getInstance().runOnUiThread(new ProfileState(this, this));
                }
                i++;
            }
        }
    }

    /**
     * Starts the location settings screen on the UI thread and waits on the task for its result;
     * any exception, including a failed start, makes it return false.
     */
    public boolean showSystemSettings() {
        boolean shown = false;
        try {
            FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    LocationService.this.game.startActivity(intent);
                    return Boolean.TRUE;
                }
            });
            this.game.runOnUiThread(task);
            try {
                shown = task.get().booleanValue();
            } catch (Exception e) {
                Throwable cause = e.getCause();
            }
        } catch (Exception e) {
        }
        return shown;
    }

    public void startUpdatingLocation() {
        GameApp.ActivityEventListener listener = this;
        GameApp.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // Without the permission, the service is added as an activity event listener
                // before the request so that onRequestPermissionsResult receives the answer.
                if (ContextCompat.checkSelfPermission(LocationService.this.game, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    LocationService.this.game.addActivityEventListener(listener);
                    LocationService locationService = LocationService.this;
                    PermissionHelper.requestPermissions(1, locationService.game, locationService.requiredPermissions);
                    return;
                }
                LocationService locationService = LocationService.this;
                GameApp.getInstance().runOnUiThread(new ProfileState(locationService, locationService));
            }
        });
    }

    @SuppressLint({"MissingPermission"})
    public void stopUpdatingLocation() {
        LocationService listener = this;
        GameApp.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A SecurityException from either step is swallowed, and the second step is
                    // skipped if the first throws.
                    LocationService.this.locationManager.removeUpdates(listener);
                    LocationService.this.game.removeActivityEventListener(listener);
                } catch (SecurityException e) {
                }
            }
        });
    }
}
