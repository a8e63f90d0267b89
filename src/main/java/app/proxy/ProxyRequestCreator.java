/*
 * Rebuilds a ProxyRequest from a SafeParcel-encoded parcel. The object header gives the end
 * position, then each field header is read and dispatched by its id until that position is
 * reached. Unknown ids are skipped, and ensureAtEnd checks that reading stopped exactly at the
 * end. The collected values then go through ProxyRequest.Builder. newArray supplies typed arrays
 * for parcel array reads.
 */
package app.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.proxy.ProxyRequest;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ProxyRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults hold for absent fields: method 0, timeout 0, and a null url, body or header
        // bundle.
        int httpMethod = 0;
        int versionCode = 0;
        String url = null;
        byte[] body = null;
        Bundle headers = null;
        long timeoutMillis = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id. The reader calls
            // still receive the full header.
            switch ((char) header) {
                case 1:
                    url = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    httpMethod = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    timeoutMillis = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    body = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 5:
                    headers = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skipping unknown ids lets parcels carrying extra fields still be read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Built through the public Builder: it sets version code 2 (the only one written), checks
        // url, method and timeout, and turns a missing body into an empty one.
        ProxyRequest.Builder builder = new ProxyRequest.Builder(url).setHttpMethod(httpMethod)
                .setTimeoutMillis(timeoutMillis).setBody(body);
        if (headers != null) {
            // Each bundle entry becomes one header. A value that is not a String yields null from
            // getString.
            for (String name : headers.keySet()) {
                builder.putHeader(name, headers.getString(name));
            }
        }
        return builder.build();
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProxyRequest[size];
    }

}
