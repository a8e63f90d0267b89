package androidx.lifecycle

import com.google.protobuf.Timestamp
import java.util.Date

/** The protobuf time conversion that the obfuscator renamed. */
object TimestampConversion {
    @JvmStatic fun toDate(timestamp: Timestamp): Date = Date(timestamp.seconds * 1000 + timestamp.nanos / 1_000_000)
}
