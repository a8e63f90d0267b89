/*
 * Puts the request code first and passes all three arguments on to
 * ActivityCompat.requestPermissions unchanged.
 */
package app;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionHelper {
    public static void requestPermissions(int requestCode, Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
