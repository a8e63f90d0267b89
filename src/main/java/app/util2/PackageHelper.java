/*
 * Wraps a Context to answer package questions: thin PackageManager lookups that throw
 * NameNotFoundException for unknown packages, and a check whether the current Binder caller is an
 * instant app. Calls from this process's own uid reuse the cached AppUtils check, while other
 * callers are resolved from uid to package name, which happens only on Android O and later.
 */
package app.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

public final class PackageHelper {
    public final Context context;

    public final ApplicationInfo getApplicationInfo2(String pkg, int flags)
            throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(pkg, flags);
    }

    public final PackageInfo getPackageInfo2(String pkg, int flags)
            throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(pkg, flags);
    }

    public final boolean isInstantAppCaller() {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return AppUtils.isInstantApp2(this.context);
        }
        if (PlatformVersion.isAtLeastO()) {
            String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.context.getPackageManager().isInstantApp(nameForUid);
            }
        }

        // Older platform versions and uids without a package name are reported as not instant.
        return false;
    }

    public PackageHelper(Context context) {
        this.context = context;
    }
}
