package app.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.proxy.ProxyRequest;

import j2.a_2;

public final class ProxyRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is where this object's data stops; fields are read until the parcel position reaches
        // it.
        int end = a_2.u(parcel);
        int httpMethod = 0;
        int versionCode = 0;
        String url = null;
        byte[] body = null;
        Bundle headers = null;
        long timeoutMillis = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id; 1000 carries the version code.
            switch ((char) header) {
                case 1:
                    url = a_2.g(header, parcel);
                    break;
                case 2:
                    httpMethod = a_2.p(header, parcel);
                    break;
                case 3:
                    timeoutMillis = a_2.q(header, parcel);
                    break;
                case 4:
                    body = a_2.d(header, parcel);
                    break;
                case 5:
                    headers = a_2.c(header, parcel);
                    break;
                case 1000:
                    versionCode = a_2.p(header, parcel);
                    break;
                // Unknown ids are skipped, so data written with extra fields still parses. Absent
                // fields keep null or 0.
                default:
                    a_2.t(header, parcel);
                    break;
            }
        }
        a_2.l(end, parcel);
        return new ProxyRequest(versionCode, url, httpMethod, timeoutMillis, body, headers);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ProxyRequest[size];
    }

}
