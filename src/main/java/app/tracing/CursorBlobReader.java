/*
 * Supplies small helpers around a touch-target filter. One reads a binder from a parcel into an
 * IObjectWrapper, one accepts only views that are clickable and visible, one joins all the blob
 * segments of a cursor into one array, and one adds a string's length to a count.
 */
package app.tracing;

import android.database.Cursor;
import android.os.Parcel;
import android.view.View;

import app.tracing.TouchTargetFilter;

import com.google.android.gms.dynamic.IObjectWrapper;

import j1.CursorRunner;

import java.util.ArrayList;
import java.util.List;

public final class CursorBlobReader implements TouchTargetFilter, CursorRunner.a_2 {

  public static IObjectWrapper readWrapper(Parcel data) {
    IObjectWrapper result = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
    // The parcel is recycled before the wrapper is returned, so the caller must not use it
    // afterwards.
    data.recycle();
    return result;
  }

  @Override
  public boolean b(View audioFocusOverride) {
    // A view passes only if it is clickable and also fully VISIBLE; INVISIBLE and GONE views are
    // rejected.
    return audioFocusOverride.isClickable() && (audioFocusOverride.getVisibility() == View.VISIBLE);
  }

  /** Concatenates the blobs in the first column of every row of the cursor. */
  @Override
  public Object apply(Object obj) {
    // Rows are read from the cursor's current position onward. The first pass only collects the
    // segments and totals their length, so the result can be sized exactly once.
    Cursor cursor = (Cursor) obj;
    List<byte[]> compressedSegments = new ArrayList<>();
    int resultSize = 0;
    while (cursor.moveToNext()) {
      byte[] compressedBytes = cursor.getBlob(0);
      compressedSegments.add(compressedBytes);
      resultSize += compressedBytes.length;
    }

    // For example, segments of 3 and 5 bytes give an 8-byte array, with the second segment copied
    // at offset 3. A cursor with no rows gives an empty array.
    byte[] compressedData = new byte[resultSize];

    int currentPos = 0;
    for (int i = 0; i < compressedSegments.size(); i++) {
      byte[] segment = compressedSegments.get(i);
      System.arraycopy(segment, 0, compressedData, currentPos, segment.length);
      currentPos += segment.length;
    }

    return compressedData;
  }

  public static int sumLength(String message, int length) {
    // String.valueOf turns a null message into "null", so null adds 4. For example,
    // sumLength("abc", 2) returns 5.
    return String.valueOf(message).length() + length;
  }
}
