/*
 * Static helpers used across the app: a cached instant-app check, small list builders, C-style
 * escaping of protobuf byte strings, bounded reading of numeric system properties, Parcel reading
 * and writing of IdSocialAccount, and sizing of an ImageView on a ConstraintLayout circle. The
 * instant-app result lives in two static fields guarded by the class lock, so all callers share it
 * and it is recomputed whenever a different application context arrives. getIntProperty delegates
 * to getLongProperty, which reads through getSystemProperty. readAccount and writeAccount must
 * keep the same field order.
 */
package app.util2;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.protobuf.ByteString;
import com.sellerex.id.model.IdSocialAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.id.model.AppAccountId;
import display.Density;
import kotlin.collections.EmptyList;
import kotlin.math.MathKt;

public class AppUtils {
    /**
     * Application context for which instantAppCache was computed; compared by identity, so a
     * different context forces a fresh lookup.
     */
    public static Context appContext;
    /**
     * Boxed so that null means no answer yet; it is cleared before each lookup, so a lookup that
     * throws leaves no stale answer behind.
     */
    public static Boolean instantAppCache;

    /**
     * Returns the cached answer for a previously seen application context; otherwise it asks the
     * PackageManager on Android O and later, or on older versions probes for the instant-apps
     * runtime class through the caller's class loader, and then records the context.
     */
    public static boolean isInstantApp2(Context context)
    {
        synchronized(AppUtils.class) {
            Context applicationContext = context.getApplicationContext();
            if (appContext != null && instantAppCache != null && appContext == applicationContext) {
                return instantAppCache;
            } else {
                instantAppCache = null;
                if (PlatformVersion.isAtLeastO()) {
                    instantAppCache = applicationContext.getPackageManager().isInstantApp();
                } else {
                    try {
                        // Loading succeeds only when that runtime class is present, which is taken
                        // to mean the app runs as an instant app.
                        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                        instantAppCache = true;
                    } catch (ClassNotFoundException e) {
                        instantAppCache = false;
                    }
                }

                // Recorded only after the result is set, so the cache test at the top always pairs
                // this context with this result.
                appContext = applicationContext;
                return instantAppCache;
            }
        }
    }

    /**
     * Throws IllegalArgumentException unless both values are positive; when size equals step, only
     * size is named, e.g. (0, 0) gives "size 0 must be greater than zero.", while (3, 0) names
     * both.
     */
    public static final void requirePositiveSizeAndStep(int size, int step) {
        boolean valid = size > 0 && step > 0;
        if (!valid) {
            String errorMessage;
            if (size != step) {
                errorMessage = "Both size " + size + " and step " + step + " must be greater than zero.";
            } else {
                errorMessage = "size " + size + " must be greater than zero.";
            }
            throw new IllegalArgumentException(errorMessage.toString());
        }
    }

    /**
     * Gives -1 for an empty list.
     */
    public static final int getLastIndex(List list) {
        return list.size() - 1;
    }

    public static final List singletonListOf(Object elem) {
        return Collections.singletonList(elem);
    }

    /**
     * Returns a fixed-size list backed by the argument array when it has elements, else Kotlin's
     * shared empty list.
     */
    public static final <T> List<T> asListOrEmpty(T... objects) {
        return (objects.length > 0) ? Arrays.asList(objects) : (List<T>) EmptyList.INSTANCE;
    }

    /**
     * Copies the non-null arguments in order into a new mutable list; e.g. (a, null, b) gives [a,
     * b].
     */
    public static final <T> ArrayList<T> nonNullList(T... objects) {
        ArrayList<T> result = new ArrayList<>();
        for (T object : objects) {
            if (object != null) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * Size 0 gives the shared empty list, size 1 a new immutable one-element list, and any larger
     * list is returned as the same object.
     */
    public static final List singletonOrEmpty(List l) {
        int size = l.size();
        return size != 0 ? (size != 1 ? l : singletonListOf(l.get(0))) : EmptyList.INSTANCE;
    }

    /**
     * Both branches return a new mutable ArrayList, so callers may add to the result.
     */
    public static final ArrayList toArrayList(Object... objects) {
        return objects.length == 0 ? new ArrayList() : new ArrayList(Arrays.asList(objects));
    }


    public static final List listOfNullable(Object element) {
        return element != null ? singletonListOf(element) : EmptyList.INSTANCE;
    }

    /**
     * Renders bytes as text with C-style escapes: named escapes for bytes 7 to 13, quotes and
     * backslash, printable ASCII unchanged, and any other byte as a backslash plus three octal
     * digits. The builder starts at the byte count, the shortest possible output.
     */
    public static String escapeBytes(ByteString input) {
        StringBuilder builder = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            byte b = input.byteAt(i);
            switch (b) {
                case 7:
                    builder.append("\\a");
                    break;
                case 8:
                    builder.append("\\b");
                    break;
                case 9:
                    builder.append("\\t");
                    break;
                case 10:
                    builder.append("\\n");
                    break;
                case 11:
                    builder.append("\\v");
                    break;
                case 12:
                    builder.append("\\f");
                    break;
                case 13:
                    builder.append("\\r");
                    break;
                case (byte) '\"':
                    builder.append("\\\"");
                    break;
                case (byte) '\'':
                    builder.append("\\\'");
                    break;
                case (byte) '\\':
                    builder.append("\\\\");
                    break;
                default:
                    // Java bytes are signed, so values 0x80 and above arrive negative, fail this
                    // test and fall through to octal.
                    if (b >= 0x20 && b <= 0x7e) {
                        builder.append((char) b);
                    } else {
                        builder.append('\\');
                        // Shifts and masks take the three octal digits of the low eight bits; e.g.
                        // byte 0xFF (-1) gives \377 and byte 0x00 gives \000.
                        builder.append((char) ('0' + ((b >>> 6) & 3)));
                        builder.append((char) ('0' + ((b >>> 3) & 7)));
                        builder.append((char) ('0' + (b & 7)));
                    }
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Returns defaultValue when the property is unset or unreadable; otherwise parses it as a
     * signed decimal long and returns it only if it lies in minValue..maxValue inclusive.
     * Unparsable text or an out-of-range value throws IllegalStateException, so the default never
     * hides a bad setting.
     */
    public static final long getLongProperty(String key, long defaultValue, long minValue, long maxValue) {
        String value = getSystemProperty(key);
        if (value != null) {
            // Decimal parse that yields null for malformed or out-of-range text
            Long longValue = null;
            int length = value.length();
            if (length != 0) {
                int index = 0;
                char firstChar = value.charAt(0);
                // limit is the most negative value the accumulator may reach: -Long.MAX_VALUE by
                // default, Long.MIN_VALUE after a leading minus.
                long limit = -Long.MAX_VALUE;
                boolean isNegative = true;
                boolean valid = true;
                // Characters sorting below '0' are accepted only as a leading sign followed by
                // more text; other non-digits are rejected by Character.digit in the loop.
                if (firstChar < '0') {
                    if (length == 1) {
                        valid = false;
                    } else if (firstChar == '-') {
                        limit = Long.MIN_VALUE;
                        index = 1;
                    } else if (firstChar == '+') {
                        isNegative = false;
                        index = 1;
                    } else {
                        valid = false;
                    }
                } else {
                    isNegative = false;
                }
                // Digits are accumulated as a negative number so that Long.MIN_VALUE fits
                long result = 0L;
                long limitForMaxRadix = -256204778801521550L;
                long limitBeforeMul = limitForMaxRadix;
                while (valid && index < length) {
                    int digit = Character.digit((int) value.charAt(index), 10);
                    if (digit < 0) {
                        valid = false;
                        break;
                    }
                    // Pre-multiply guard: the first time the accumulator drops below the starting
                    // bound, that bound is replaced by limit / 10, and the text is rejected if the
                    // accumulator is still below it, since multiplying by 10 would pass limit.
                    if (result < limitBeforeMul) {
                        if (limitBeforeMul != limitForMaxRadix) {
                            valid = false;
                            break;
                        }
                        limitBeforeMul = limit / 10;
                        if (result < limitBeforeMul) {
                            valid = false;
                            break;
                        }
                    }
                    result *= 10;
                    // Checks that subtracting the digit stays at or above limit; e.g.
                    // "9223372036854775808" fails here for positive input, but after a '-' it
                    // reaches exactly Long.MIN_VALUE.
                    if (result < limit + digit) {
                        valid = false;
                        break;
                    }
                    result -= digit;
                    index++;
                }
                if (valid) {
                    // The digits were accumulated as a negative number, so the result is negated
                    // unless the text began with a minus.
                    longValue = isNegative ? result : -result;
                }
            }
            if (longValue == null) {
                String errorMessage = "System property \'" + key + "\' has unrecognized value \'" + value + '\'';
                throw new IllegalStateException(errorMessage.toString());
            } else {
                defaultValue = longValue;
                if (minValue <= defaultValue && maxValue >= defaultValue) {
                    return defaultValue;
                } else {
                    String errorMessage = "System property \'" + key + "\' should be in range " + minValue + ".." + maxValue + ", but is \'" + defaultValue + '\'';
                    throw new IllegalStateException(errorMessage.toString());
                }
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns null when the property is unset or when a SecurityException blocks reading it.
     */
    public static final String getSystemProperty(String key) {
        String value;
        try {
            value = System.getProperty(key);
        } catch (SecurityException e) {
            value = null;
        }

        return value;
    }

    /**
     * Bit 4 of mask replaces minValue with 1 and bit 8 replaces maxValue with Integer.MAX_VALUE;
     * e.g. mask 12 accepts 1..2147483647. Because the range check keeps values within int bounds,
     * the cast back to int loses nothing.
     */
    public static int getIntProperty(String key, int defaultValue, int minValue, int maxValue, int mask)
    {
        return (int)getLongProperty(key, (long)defaultValue, (long)((mask & 4) != 0 ? 1 : minValue), (long)((mask & 8) != 0 ? Integer.MAX_VALUE : maxValue));
    }

    public static final void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /**
     * Reads the two strings in the order writeAccount writes them; a scid takes precedence over
     * the app-account key, and null is returned when both are absent.
     */
    public static final IdSocialAccount readAccount(Parcel inParcel) {
        String scid = inParcel.readString();
        String appAccountKey = inParcel.readString();
        AppAccountId appAccountId;
        if (appAccountKey != null) {
            appAccountId = AppAccountId.AppAccountIdParser.INSTANCE.parse(appAccountKey);
        } else {
            appAccountId = null;
        }

        IdSocialAccount account;
        if (scid != null) {
            account = new IdSocialAccount.Scid(scid);
        } else if (appAccountId != null) {
            account = new IdSocialAccount.AppAccount(appAccountId);
        } else {
            account = null;
        }

        return account;
    }

    /**
     * Writes exactly two strings, the scid and then the app-account key, each null when missing,
     * so a null account reads back as null.
     */
    public static final void writeAccount(Parcel parcel, IdSocialAccount account) {
        String appAccountKey = null;
        String scid;
        if (account != null) {
            scid = account.getScid();
        } else {
            scid = null;
        }

        parcel.writeString(scid);
        if (account != null) {
            AppAccountId appAccountId = account.getAppAccount();
            if (appAccountId != null) {
                appAccountKey = appAccountId.toKey();
            }
        }

        parcel.writeString(appAccountKey);
    }

    /**
     * Sizes imageView as a square of the companion width in dp divided by 3.3, clamped to 14..24
     * dp, and sets the circle radius to half the companion width. E.g. with density 2 and a 200 px
     * companion: 200/2/3.3 ≈ 30.3 dp clamps to 24 dp, giving 48 px sides and radius 100.
     */
    public static void scaleImageToWidth(ImageView imageView, View companion){
        ConstraintLayout.LayoutParams layoutParams1;
        // Size in dp derived from the companion's width, clamped to 14..24
        float sizeDp = companion.getWidth() / (1 * Density.density) / 3.3F;

        if (Float.compare(sizeDp, 14.0F) < 0)
        {
            sizeDp = 14.0F;
        } else if (Float.compare(sizeDp, 24.0F) > 0)
        {
            sizeDp = 24.0F;
        }

        float sizePx = sizeDp * Density.density;

        // Integer division, so an odd width rounds down.
        int bias = (companion.getWidth()) / 2;

        ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();

        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams layoutParams;
        if (!(layoutParams2 instanceof androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)) {
            layoutParams1 = null;
        }
        else {
            layoutParams1 = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) layoutParams2;
        }

        // When circleRadius already holds half the companion width, nothing changes and re-layout is
        // skipped.
        if (layoutParams1 != null && bias == layoutParams1.circleRadius) {
            return;
        }

        if (layoutParams1 != null) {
            // Width and height get the same rounded value, so the image stays square.
            layoutParams1.width = MathKt.roundToInt(sizePx);
            layoutParams1.height = MathKt.roundToInt(sizePx);
            layoutParams1.circleRadius = bias;
            layoutParams = layoutParams1;
        } else {
            layoutParams = null;
        }

        imageView.setLayoutParams(layoutParams);
        imageView.getParent().requestLayout();
    }
}
