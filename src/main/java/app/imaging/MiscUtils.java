/*
 * Groups app-wide helpers: logging that formats its arguments and appends a throwable's stack
 * trace, debug logging gated by the loggingEnabled flag, coroutine launchers that pick either a
 * given context or an empty one, an animator-set starter, and a content-based hash and equality
 * pair for Bundles. debugLog and logError both route through logWithStack, which writes every
 * message under the tag "d". The two Bundle functions descend into nested bundles, primitive and
 * object arrays and sparse arrays, so arrays are hashed and compared by their contents rather than
 * by reference.
 */
package app.imaging;

import app.donation.RestartingAnimatorListener;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.GlobalScope;

/** Miscellaneous utility functions that might be needed app-wide. */
public final class MiscUtils {

  /**
   * Volatile, so a change made on one thread is seen by debugLog calls on other threads; while it
   * is false, debugLog drops its messages.
   */
  public static volatile boolean loggingEnabled;

  /**
   * Arguments are formatted only when some are given, so a format holding a literal '%' with no
   * arguments is printed unchanged. With a throwable, a null format falls back to the throwable's
   * message, and the stack trace is appended after a newline.
   */
  public static void logWithStack(int priority, Throwable ex, String format, Object... args) {
    if (args.length > 0) {
      format = String.format(format, args);
    }
    if (ex != null) {
      if (format == null) {
        format = ex.getMessage();
      }
      format = String.format("%1$s\n%2$s", format, Log.getStackTraceString(ex));
    }
    Log.println(priority, "d", format);
  }

  /**
   * The check comes first, so while logging is off the arguments are never formatted and nothing
   * is written.
   */
  public static void debugLog(String format, Object... arguments) {
    if (loggingEnabled) {
      logWithStack(Log.DEBUG, null, format, arguments);
    }
  }

  /**
   * Logs the throwable with its stack trace at error priority.
   */
  public static void logError(Throwable ex) {
    // With a null format and no arguments, the printed text is the throwable's own message
    // followed by its stack trace.
    logWithStack(Log.ERROR, ex, null);
  }

  /**
   * Launches a coroutine in {@link GlobalScope}. Bit 1 of {@code coroutineStart} replaces the given
   * context with {@link EmptyCoroutineContext}; bit 2 keeps the default start mode.
   */
  public static void launchCoroutine(
      CoroutineContext baseContext,
      Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block,
      int coroutineStart) {
    // Only bit 1 is tested: for example, 1 or 3 give the empty context and 0 or 2 keep
    // baseContext. The start mode passed is DEFAULT whatever the other bits are.
    CoroutineContext context = (coroutineStart & 1) != 0 ? EmptyCoroutineContext.INSTANCE : baseContext;
    BuildersKt.launch(GlobalScope.INSTANCE, context, CoroutineStart.DEFAULT, block);
  }

  /**
   * Starts a deferred coroutine in the given scope and returns it. Bit 1 of {@code coroutineStart}
   * replaces the given context with {@link EmptyCoroutineContext}; bit 2 keeps the default start
   * mode.
   */
  public static <T> Deferred<T> async(
      CoroutineScope baseContext,
      CoroutineContext context,
      Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block,
      int coroutineStart) {
    // The flag works as in launchCoroutine, but the coroutine runs in the caller's scope and the
    // Deferred is returned so the caller can await its value.
    CoroutineContext callContext = (coroutineStart & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context;
    return BuildersKt.async(baseContext, callContext, CoroutineStart.DEFAULT, block);
  }

  /**
   * Plays the given animations one after another after the given start delay.
   */
  public static final void startAnimatorSequence(AnimatorSet animatorSet, List animationList, long duration) {
    // The animations play in list order, and the delay applies once, before the first one. The
    // listener is added before start() so that it is attached when the set begins.
    animatorSet.playSequentially(animationList);
    animatorSet.setStartDelay(duration);
    animatorSet.addListener(new RestartingAnimatorListener(animatorSet));
    animatorSet.start();
  }

  /**
   * Computes a hash code from the contents of a bundle, descending into nested bundles,
   * arrays and sparse arrays.
   */
  public static int bundleHashCode(Bundle bundle) {
    // A null bundle and an empty bundle both hash to 0, so they hash alike.
    if (bundle == null) {
      return 0;
    }
    int size = bundle.size();
    if (size == 0) {
      return 0;
    }
    int result = 1;
    // Sorting the keys makes the result independent of the key set's iteration order, so two
    // bundles with the same entries get the same hash whatever order they were filled in.
    String[] keys = bundle.keySet().toArray(new String[size]);
    Arrays.sort(keys);
    for (String key : keys) {
      // The multiply comes before the null check, so a null value still shifts the position of
      // later keys. For example, with "a" mapped to null and "b" mapped to X, the result goes 1,
      // 31, 961, and ends as 961 plus the hash of X.
      result *= 31;

      Object value = bundle.get(key);
      if (value == null) {
        continue;
      }

      // Nested bundles are hashed by their contents through recursion, using the same rules as the
      // outer bundle.
      if (value instanceof Bundle) {
        result += bundleHashCode((Bundle) value);
      } else if (value instanceof byte[]) {
        result += Arrays.hashCode((byte[]) value);
      } else if (value instanceof char[]) {
        result += Arrays.hashCode((char[]) value);
      } else if (value instanceof short[]) {
        result += Arrays.hashCode((short[]) value);
      } else if (value instanceof float[]) {
        result += Arrays.hashCode((float[]) value);
      } else if (value instanceof int[]) {
        result += Arrays.hashCode((int[]) value);
      } else if (value instanceof long[]) {
        result += Arrays.hashCode((long[]) value);
      } else if (value instanceof CharSequence[]) {
        result += Arrays.hashCode((CharSequence[]) value);
      } else if (value instanceof Object[]) {
        // Object arrays use the same multiply-by-31 scheme per element: a nested bundle is hashed
        // recursively, and a null item adds nothing but still shifts the result.
        Object[] nested = (Object[]) value;
        int nestedHashCode = 1;
        for (Object item : nested) {
          nestedHashCode *= 31;
          if (item instanceof Bundle) {
            nestedHashCode += bundleHashCode((Bundle) item);
          } else if (item != null) {
            nestedHashCode += item.hashCode();
          }
        }
        result += nestedHashCode;
      } else if (value instanceof SparseArray) {
        // Sparse array entries are visited by index, and each step mixes the entry's key and then
        // its value into the running hash.
        SparseArray<Object> nested = (SparseArray<Object>) value;
        int nestedHashCode = 1;
        for (int i = 0, count = nested.size(); i < count; i++) {
          nestedHashCode *= 31;
          nestedHashCode = 31 * (nestedHashCode + nested.keyAt(i));
          Object item = nested.valueAt(i);
          if (item instanceof Bundle) {
            nestedHashCode += bundleHashCode((Bundle) item);
          } else if (item != null) {
            nestedHashCode += item.hashCode();
          }
        }
        result += nestedHashCode;
      } else {
        // Any other value, including strings and boxed numbers, contributes its own hashCode.
        result += value.hashCode();
      }
    }
    return result;
  }

  /**
   * Compares two bundles by content, descending into nested bundles, arrays and sparse arrays.
   * Object arrays are compared as {@link Parcelable} arrays.
   */
  public static boolean bundlesEqual(Bundle a, Bundle b) {
    // The same reference, or both bundles null, counts as equal; if only one of them is null they
    // are not equal.
    if (a == b) {
      return true;
    }
    if ((a == null) || (b == null)) {
      return false;
    }
    // Once the sizes and key sets match, the loop only needs to look up the keys of a.
    if (a.size() != b.size()) {
      return false;
    }

    Set<String> aKeys = a.keySet();
    Set<String> bKeys = b.keySet();
    if (!aKeys.equals(bKeys)) {
      return false;
    }

    for (String key : aKeys) {
      Object aValue = a.get(key);
      Object bValue = b.get(key);

      // The key exists in both bundles, so a null value in a must be matched by a null value in b.
      if (aValue == null) {
        if (bValue != null) {
          return false;
        }
      } else if (aValue instanceof Bundle) {
        // Each typed branch also requires b's value to be of the same type, so an int[] and a
        // long[] holding the same numbers are not equal.
        if (!(bValue instanceof Bundle) ||
            !bundlesEqual((Bundle) aValue, (Bundle) bValue)) {
          return false;
        }
      } else if (aValue instanceof byte[]) {
        if (!(bValue instanceof byte[]) ||
            !Arrays.equals((byte[]) aValue, (byte[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof char[]) {
        if (!(bValue instanceof char[]) ||
            !Arrays.equals((char[]) aValue, (char[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof short[]) {
        if (!(bValue instanceof short[]) ||
            !Arrays.equals((short[]) aValue, (short[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof float[]) {
        if (!(bValue instanceof float[]) ||
            !Arrays.equals((float[]) aValue, (float[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof int[]) {
        if (!(bValue instanceof int[]) ||
            !Arrays.equals((int[]) aValue, (int[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof long[]) {
        if (!(bValue instanceof long[]) ||
            !Arrays.equals((long[]) aValue, (long[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof CharSequence[]) {
        if (!(bValue instanceof CharSequence[]) ||
            !Arrays.equals((CharSequence[]) aValue, (CharSequence[]) bValue)) {
          return false;
        }
      } else if (aValue instanceof Object[]) {
        // After the Object[] check, both values are cast to Parcelable[]. They are compared by
        // reference first, then by length, then item by item, with nested bundles compared
        // recursively.
        if (!(bValue instanceof Object[])) {
          return false;
        }
        Parcelable[] aItems = (Parcelable[]) aValue;
        Parcelable[] bItems = (Parcelable[]) bValue;
        if (aItems != bItems) {
          if (aItems.length != bItems.length) {
            return false;
          }
          for (int i = 0; i < aItems.length; i++) {
            Parcelable aItem = aItems[i];
            Parcelable bItem = bItems[i];
            if (aItem == null) {
              if (bItem != null) {
                return false;
              }
            } else if (aItem instanceof Bundle) {
              if (!(bItem instanceof Bundle) ||
                  !bundlesEqual((Bundle) aItem, (Bundle) bItem)) {
                return false;
              }
            } else if (!aItem.equals(bItem)) {
              return false;
            }
          }
        }
      } else if (aValue instanceof SparseArray) {
        // Entries are compared index by index, so both arrays need the same key at each index as
        // well as equal values. A SparseArray keeps its keys in ascending order.
        if (!(bValue instanceof SparseArray)) {
          return false;
        }
        SparseArray<?> aItems = (SparseArray<?>) aValue;
        SparseArray<?> bItems = (SparseArray<?>) bValue;
        if (aItems != bItems) {
          int count = aItems.size();
          if (bItems.size() != count) {
            return false;
          }
          for (int i = 0; i < count; i++) {
            if (aItems.keyAt(i) != bItems.keyAt(i)) {
              return false;
            }
            Object aItem = aItems.valueAt(i);
            Object bItem = bItems.valueAt(i);
            if (aItem == null) {
              if (bItem != null) {
                return false;
              }
            } else if (aItem instanceof Bundle) {
              if (!(bItem instanceof Bundle) ||
                  !bundlesEqual((Bundle) aItem, (Bundle) bItem)) {
                return false;
              }
            } else if (!aItem.equals(bItem)) {
              return false;
            }
          }
        }
      } else if (!aValue.equals(bValue)) {
        return false;
      }
    }
    return true;
  }
}
