/*
 * Independent static helpers: deferred holders, hex conversion, recursive deletion, file reading,
 * locale and user-agent strings, debug names and a dialog launcher. They share no state.
 * hasFeatureWithCameraPermission depends on rethrow, and toDebugString depends on hexAddress. As a
 * FileAcceptor, the class accepts every value and file pair.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.sellerex.id.IdConfiguration;
import com.sellerex.id.R;
import com.sellerex.id.SupercellId;
import com.sellerex.id.ui.MainActivity;

import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.internal.DispatchedContinuation;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import dialogs.InfoDialogFragment;

import files.FileSource;

import app.ui.util.ViewExtensions;

import app.util2.AppUtils;



import android.util.Log;

import app.imaging.StreamUtils;

import storage.FileAcceptor;

public class CommonUtils implements FileAcceptor {
    /**
     * Creates a new holder completed with the specified value.
     */
    public static final <T> CompletableDeferred<T> createHolder(T value) {
        // A null parent Job leaves the holder tied to no parent. Completing it at once makes await
        // return the value without suspending.
        CompletableDeferred<T> holder = CompletableDeferredKt.CompletableDeferred((Job) null);
        holder.complete(value);
        return holder;
    }

    /**
     * Creates a new empty holder.
     */
    public static CompletableDeferred<Object> createEmptyHolder() {
        // Stays incomplete until a caller completes it.
        return CompletableDeferredKt.CompletableDeferred((Job) null);
    }

    /**
     * Appends the simple class name of [value], an opening brace and its identity hash
     * into [builder], or "null" when there is no value.
     */
    public static void appendObjectInfo(StringBuilder builder, Object value) {
        if (value == null) {
            builder.append("null");
        } else {
            String simpleName = value.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the full name is used instead,
            // keeping the text after the last occurrence of character code 46 when that occurs
            // past index 0.
            if (simpleName.length() <= 0) {
                simpleName = value.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf(46);
                if (lastIndexOf > 0) {
                    lastIndexOf++;
                    simpleName = simpleName.substring(lastIndexOf);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(value)));
        }
    }

    /**
     * Returns whether the device has the given system feature and the app requests the camera permission.
     */
    public static final boolean hasFeatureWithCameraPermission(Context context, String feature) {
        try {
            boolean hasSystemFeature = context.getPackageManager().hasSystemFeature(feature);
            boolean result = false;
            // A missing feature returns false without querying the package info.
            if (!hasSystemFeature) {
                return false;
            }
            // 4096 requests the permission info of the package
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096);
            if (packageInfo != null) {
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null && ArraysKt.contains(requestedPermissions, "android.permission.CAMERA")) {
                    result = true;
                }
            }
            return result;
        } catch (Throwable throwable) {
            // A checked exception from getPackageInfo reaches the caller unchanged, without being
            // wrapped.
            throw rethrow(throwable);
        }
    }

    public static byte[] hexToBytes(String hex) {
        // Odd lengths are rejected before any parsing.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Expected a string of even length");
        }
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        int charIndex = 0;
        for (int i = 0; i < length; i++) {
            int next = charIndex + 1;
            int high = Character.digit(hex.charAt(charIndex), 16);
            charIndex = next + 1;
            int low = Character.digit(hex.charAt(next), 16);
            // Character.digit returns -1 for a non-hex character. For example, "a3" gives 10 * 16
            // + 3 = 163, stored as the byte -93.
            if (high == -1 || low == -1) {
                throw new IllegalArgumentException("input is not hexadecimal");
            }
            bytes[i] = (byte) ((high * 16) + low);
        }
        return bytes;
    }

    public static void deleteRecursively(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        // A plain file, or an empty directory, has no children and is deleted directly.
        if (children == null || children.length == 0) {
            file.delete();
            return;
        }
        for (File child : children) {
            // Subdirectories are emptied and removed by the recursive call. Plain files are
            // removed by the delete after it.
            if (child.isDirectory()) {
                deleteRecursively(child.getAbsolutePath());
            }
            child.delete();
        }
        file.delete();
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking maps negative bytes to 0..255. For example, -93 becomes 163, which gives
            // digits 10 and 3, "a3".
            int value = b & 0xff;
            sb.append("0123456789abcdef".charAt(value / 16));
            sb.append("0123456789abcdef".charAt(value % 16));
        }
        return sb.toString();
    }


    public static final String toAcceptLanguage(Locale locale) {
        ArrayList parts = AppUtils.nonNullList(new String[]{locale.getLanguage(), locale.getCountry()});
        ArrayList nonEmpty = new ArrayList();
        for (Object part : parts) {
            // Empty parts are dropped, so en/US gives "en-US" while a locale with no country gives
            // just "en".
            if (((String) part).length() > 0) {
                nonEmpty.add(part);
            }
        }
        return TextUtils.join("-", nonEmpty);
    }

    public static final String classSimpleName(Object obj) {
        return obj.getClass().getSimpleName();
    }


    public static final String hexAddress(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static final String userAgent(IdConfiguration idConfiguration) {
        // Produces "scid/<version> (Android <release>; <app key>; <model>)".
        return "scid/" + SupercellId.INSTANCE.getVersionString() + " (Android " + Build.VERSION.RELEASE + "; " + idConfiguration.getApp().toKey() + "; " + Build.MODEL + ")";
    }

    public static String readFileAsString(String path) {
        FileSource fileSource = null;
        try {
            File file = new File(path);
            fileSource = FileSource.Factory.create(new FileInputStream(file), file);
            // The whole file is read with one call sized by file.length(). The bytes are decoded
            // with the platform default charset.
            int length = (int) file.length();
            byte[] bytes = new byte[length];
            fileSource.read(bytes, 0, length);
            return new String(bytes);
        } catch (Exception e) {
            Log.e("fileutil", "Error reading file: " + path, e);
            // Any failure is logged and reported as an empty string, so an empty file and an error
            // look the same to callers.
            return "";
        } finally {
            StreamUtils.closeQuietly(fileSource);
        }
    }

    public static final void showCodeInfoPopup(MainActivity activity, View view) {
        int defaultLayout = InfoDialogFragment.DEFAULT_LAYOUT;
        // The dialog is anchored to the view's on-screen frame and shown with the tag
        // "popupDialog".
        InfoDialogFragment dialog = InfoDialogFragment.Factory.newInstance(ViewExtensions.frameOnScreen(view), R.layout.my_code_info_dialog_content, io.sentry.android.ndk.a_2.q(activity.getResources()), null);
        WeakReference<MainActivity> activityRef = MainActivity.activityRef;
        activity.showDialog(dialog, "popupDialog");
    }

    public static final String toDebugString(Continuation<?> continuation) {
        if (continuation instanceof DispatchedContinuation) {
            return continuation.toString();
        }
        try {
            // Other continuations are shown as their toString plus "@" and their identity hash. If
            // toString throws, the class name is used instead.
            return continuation + "@" + hexAddress(continuation);
        } catch (Throwable e) {
            return continuation.getClass().getName() + "@" + hexAddress(continuation);
        }
    }

    /**
     * min is checked first, so when min exceeds max the result is min. For example, clamp(5, 0, 3)
     * returns 3.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    @Override
    public boolean accept(Object value, File file, File otherFile) {
        // Accepts every value and file pair.
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type exists only so callers can write "throw rethrow(...)".
        // The method itself always throws.
        throw (T) thrown;
    }
}
