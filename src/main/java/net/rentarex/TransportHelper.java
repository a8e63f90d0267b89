/*
 * Collects static helpers that map integer codes to names, plus two callback implementations. One
 * callback reads an app's minimum SDK level from its Context, and the other queries the
 * transport_contexts table.
 */
package net.rentarex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.google.firebase.platforminfo.LibraryVersionComponent;

import j1.CursorRunner;

public final class TransportHelper implements CursorRunner.a_2, LibraryVersionComponent.VersionExtractor<Context> {

    public static void writeIntAndBoolean(Parcel parcel, int i, Boolean bool) {
        parcel.writeInt(i);
        // Writes i, then the Boolean as int 1 or 0; a null Boolean throws on unboxing.
        parcel.writeInt(bool.booleanValue() ? 1 : 0);
    }

    public String extract(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A missing ApplicationInfo yields an empty string instead of a number.
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    public Object apply(Object obj) {
        // Selects each transport context that has at least one event; DISTINCT removes the
        // duplicate rows the join would give for each event.
        return CursorRunner.g(((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new j1.TransportContextsReader());
    }

    public static String httpMethodName(int i) {
        if (i == 1) {
            return "POST";
        }
        if (i == 2) {
            return "GET";
        }
        // Any code other than 1 or 2 throws a NullPointerException, unlike methodNameOrNull, which
        // returns the text "null".
        throw null;
    }

    public static String logLevelName(int i) {
        if (i == 1) {
            return "DEBUG";
        }
        if (i == 2) {
            return "WARN";
        }
        if (i == 3) {
            return "ERROR";
        }
        throw null;
    }

    public static String methodNameOrNull(int i) {
        if (i == 1) {
            return "POST";
        }
        if (i == 2) {
            return "GET";
        }
        return "null";
    }

    public static String phoneErrorName(int i) {
        if (i == 1) {
            return "INVALID_COUNTRY_CODE";
        }
        if (i == 2) {
            return "NOT_A_NUMBER";
        }
        if (i == 3) {
            return "TOO_SHORT_AFTER_IDD";
        }
        if (i == 4) {
            return "TOO_SHORT_NSN";
        }
        if (i != 5) {
            return "null";
        }
        return "TOO_LONG";
    }
}
