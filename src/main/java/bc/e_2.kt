/*
 * Combines empty image-loading callbacks, a split code loader whose two methods forward to
 * DexPathListEditor, and static helpers. escapeBytes turns a ByteString into printable escaped
 * text, and the two toArray functions copy a collection into an array, trusting the iterator over
 * the reported size.
 */
package bc

import android.graphics.Bitmap
import android.view.View
import com.google.android.play.core.assetpacks.MakeDexElementsFactory
import com.google.android.play.core.assetpacks.OptimizedPathCheck
import com.google.android.play.core.assetpacks.DexPathListEditor
import com.google.protobuf.ByteString
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import java.io.File
import java.lang.reflect.Array as ReflectArray

open class e_2 : u4.SplitCodeLoader, ImageLoadingListener {
    override fun onLoadingStarted(imageUri: String?, view: View?) { }
    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) { }
    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) { }
    override fun onLoadingCancelled(imageUri: String?, view: View?) { }

    /**
     * Passes its arguments to DexPathListEditor.c with a fresh MakeDexElementsFactory, the string
     * "zip" and a fresh OptimizedPathCheck, and returns its Boolean.
     */
    override fun e(loader: ClassLoader, zipFile: File, optimizedDirectory: File, findClass: Boolean): Boolean =
        DexPathListEditor.c(
            loader, zipFile, optimizedDirectory, findClass,
            MakeDexElementsFactory(), "zip", OptimizedPathCheck())

    /**
     * Forwards the loader and the preserveFiles set to DexPathListEditor.d.
     */
    override fun f(loader: ClassLoader, preserveFiles: HashSet<File>) =
        DexPathListEditor.d(loader, preserveFiles)
    companion object {
        // Shared zero-length result, so empty inputs allocate no array.
        @JvmField
        val EMPTY: Array<Any?> = arrayOfNulls(0)

        @JvmStatic
        fun escapeBytes(charString: ByteString): String {
            val builder = StringBuilder(charString.size())
            for (i in 0 until charString.size()) {
                // byteAt gives a signed Byte, so bytes 0x80 and above become negative ints that
                // miss the 32..126 range and are octal-escaped.
                val b = charString.byteAt(i).toInt()
                when (b) {
                    '\"'.toInt() -> builder.append("\\\"")
                    '\''.toInt() -> builder.append("\\'")
                    '\\'.toInt() -> builder.append("\\\\")
                    '\u0007'.toInt() -> builder.append("\\a")
                    '\b'.toInt() -> builder.append("\\b")
                    '\t'.toInt() -> builder.append("\\t")
                    '\n'.toInt() -> builder.append("\\n")
                    '\u000B'.toInt() -> builder.append("\\v")
                    '\u000C'.toInt() -> builder.append("\\f")
                    '\r'.toInt() -> builder.append("\\r")
                    else -> {
                        // Printable ASCII from space to tilde is copied as is; a control byte such
                        // as 0x1B becomes \033.
                        if (b in 32..126) {
                            builder.append(b.toChar())
                        } else {
                            // three-digit octal escape
                            builder.append('\\')
                            // ushr on a negative b shifts in sign bits, so the 0x3 mask keeps only
                            // bits 6 and 7; byte 0xC8 is b = -56 and gives digits 3, 1, 0, written
                            // as \310.
                            builder.append(((b ushr 6 and 0x3) + '0'.toInt()).toChar())
                            builder.append(((b ushr 3 and 0x7) + '0'.toInt()).toChar())
                            builder.append(((b and 0x7) + '0'.toInt()).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }
        // The array starts at the reported size and is grown or trimmed to the count the iterator
        // actually yields, so its length always equals the elements read.
        @JvmStatic
        fun toArray(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            // Empty input returns the same EMPTY instance, as does a nonzero size whose iterator
            // yields nothing.
            if (size == 0) return EMPTY
            val i = collection.iterator()
            if (!i.hasNext()) {
                return EMPTY
            }

            var array = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                array[index] = i.next()
                index++
                if (index >= array.size) {

                    // We ran out of space. This happens when the collection is inconsistent
                    // with its Iterator.
                    if (!i.hasNext()) break
                    // Grows by half, rounded up: index 4 gives (12 + 1) ushr 1 = 6. ushr reads the
                    // product as unsigned, so the result stays right until index * 3 + 1 passes
                    // 2^32; beyond that it wraps to a value not above index and the cap applies.
                    var arrayLength = (index * 3 + 1) ushr 1
                    if (arrayLength <= index) {
                        // Throws OutOfMemoryError if size is within 2 of Int.MAX_VALUE
                        if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        // ensure arrayLength won't overflow
                        arrayLength = Int.MAX_VALUE - 2
                    }
                    array = array.copyOf(arrayLength)
                } else if (!i.hasNext()) {

                    // Discard excess space allocated during construction
                    array = array.copyOf(index)
                    break
                }
            }
            return array
        }
        // Fills destination when the elements fit, otherwise a new array of destination's
        // component type; callers must use the return value, since it may not be destination.
        @JvmStatic
        fun toArray(collection: Collection<*>, destination: Array<Any?>): Array<Any?> {
            var array: Array<Any?> = destination
            val size = collection.size
            var index = 0
            // With nothing to copy, destination is returned with only its first slot, if any, set
            // to null.
            if (size == 0) {
                // special case for empty Collections
                if (destination.isNotEmpty()) {
                    destination[0] = null
                }
            } else {
                val i = collection.iterator()
                if (!i.hasNext()) {
                    if (destination.isNotEmpty()) {
                        destination[0] = null
                    }
                } else {
                    // The new array is sized from the reported size: 5 elements into a 3-slot
                    // destination allocate 5 slots.
                    if (size > destination.size) {
                        // no fit, new array of same run-time type
                        @Suppress("UNCHECKED_CAST")
                        array = ReflectArray.newInstance(
                            destination.javaClass.componentType, size
                        ) as Array<Any?>
                    }
                    while (true) {
                        array[index] = i.next()
                        index++
                        if (index >= array.size) {

                            // We ran out of space. This happens when the collection is inconsistent
                            // with its Iterator.
                            if (!i.hasNext()) break
                            var arrayLength = (index * 3 + 1) ushr 1
                            if (arrayLength <= index) {
                                // Throws OutOfMemoryError if size is within 2 of Int.MAX_VALUE
                                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                                // ensure arrayLength won't overflow
                                arrayLength = Int.MAX_VALUE - 2
                            }
                            // A grown array is a copy, so later writes no longer reach
                            // destination, and the end result is trimmed instead of
                            // null-terminated.
                            array = array.copyOf(arrayLength)
                        } else if (!i.hasNext()) {
                            // Here index is below the array length, so 2 elements in a 4-slot
                            // destination set slot 2 to null and leave slot 3 untouched.
                            if (array === destination) {
                                // null-terminate
                                destination[index] = null
                            } else {
                                // Discard excess space allocated during construction
                                array = array.copyOf(index)
                            }
                            break
                        }
                    }
                }
            }
            return array
        }
    }
}
