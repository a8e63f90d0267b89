/*
 * Adapts a nullable byte-array callback so it can accept non-null byte arrays.
 */
package app.asset

class ByteArrayCallbackAdapter(private val callback: ((ByteArray?) -> Unit)) : ((ByteArray) -> Unit) {
    override fun invoke(bytes: ByteArray) {
        callback.invoke(bytes)
    }
}
