/*
 * Turns downloaded font bytes into a Typeface. The bytes are saved through the shared resource
 * helper, read back as a file and parsed. Every failure is thrown, never returned: a missing file
 * as FileNotFoundException, an unparsable one as IllegalArgumentException.
 */
package app.ui.util

import android.graphics.Typeface
import com.sellerex.id.SupercellId
import java.io.FileNotFoundException

class TypefaceLoader(
        val url: String): Function1<ByteArray, Typeface> {

    override fun invoke(data: ByteArray): Typeface {
        // The same url always gives the same key, so a later download overwrites the saved file.
        val key = url.hashCode().toString()
        val services = SupercellId.sharedServices
        services.resourceHelper.save(key, data)

        val file = services.resourceHelper.getFile(key)
                ?: throw FileNotFoundException("Could not get file for temporary asset downloaded from $url")
        val tf = Typeface.createFromFile(file)

        // createFromFile falls back to the default typeface when parsing fails
        if (tf == Typeface.DEFAULT) {
            throw IllegalArgumentException("Could not parse file ${file.absolutePath} to Typeface")
        }

        return tf
    }

}
