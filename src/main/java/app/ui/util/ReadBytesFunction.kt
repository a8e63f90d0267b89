/*
 * Reads an input stream to its end and returns every byte in one array; the stream stays open.
 */
package app.ui.util

import java.io.InputStream

object ReadBytesFunction: Function1<InputStream, ByteArray> {

    override fun invoke(p: InputStream): ByteArray {
        return p.readBytes()
    }

}
