package androidx.lifecycle

import com.google.protobuf.Timestamp
import java.util.Date

/** Converts a protobuf Timestamp to a Date. */
object TimestampConversion {
    @JvmStatic fun toDate(timestamp: Timestamp): Date = Date(timestamp.seconds * 1000 + timestamp.nanos / 1_000_000)
}
