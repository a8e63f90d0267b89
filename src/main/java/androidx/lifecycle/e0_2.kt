package androidx.lifecycle

import com.google.protobuf.Timestamp
import java.util.Date

/** mapOf and the protobuf time conversion that the obfuscator renamed. */
object e0_2 {
    @JvmStatic fun <K, V> c(vararg pairs: Pair<K, V>): Map<K, V> = mapOf(*pairs)
    @JvmStatic fun a(timestamp: Timestamp): Date = Date(timestamp.seconds * 1000 + timestamp.nanos / 1_000_000)
}
