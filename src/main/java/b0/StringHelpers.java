package b0;

import android.text.TextUtils;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.json.JSONException;
import org.json.JSONObject;

/** String, JSON and query-string helpers of the network and web-chat code. */
public final class StringHelpers {
    private StringHelpers() {
    }

    /** Null, empty or only whitespace. */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmptyString(s);
    }

    public static boolean t(String s) {
        return isEmptyString(s);
    }

    /** Parses as a JSON object. */
    public static boolean isValidJson(String s) {
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The entries joined with '&', as a query string or form body. */
    public static String y(List<String> entries) {
        return TextUtils.join("&", entries);
    }

    public static <T> Continuation<T> s(Continuation<T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
