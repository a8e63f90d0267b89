/*
 * Rebuilds a ProxyResponse from a SafeParcel-encoded parcel. The object header gives the end
 * position, then field headers are read and dispatched by id, with unknown ids skipped, until that
 * position. ensureAtEnd checks that the field reads stopped exactly at the end. The values are
 * passed to the public constructor, and newArray supplies typed arrays.
 */
package app.proxy;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ProxyResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults: both codes 0, and null for the intent, headers and
        // body.
        int serviceStatus = 0;
        int statusCode = 0;
        PendingIntent pendingIntent = null;
        Bundle headers = null;
        byte[] body = null;
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id.
            switch ((char) header) {
                case 1:
                    serviceStatus = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // Decoded with PendingIntent.CREATOR, so the nested object is read in place
                    // from the same parcel.
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 3:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    headers = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 5:
                    body = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skips the unknown field's payload so the loop resumes at the next header.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor argument order differs from field id order; statusCode (id 3) follows
        // pendingIntent. The public constructor sets version code 1, the only one written.
        return new ProxyResponse(serviceStatus, pendingIntent, statusCode, headers, body);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProxyResponse[size];
    }
}
