/*
 * Reads a whole stream as UTF-8 text, closing it, and parses it as one JSONObject.
 */
package app.ui.util

import java.io.InputStream
import org.json.JSONObject

internal class JsonStreamParser(encoding: String) : (InputStream) -> JSONObject {

    override fun invoke(inputStream: InputStream): JSONObject {
        return JSONObject(inputStream.bufferedReader().use { it.readText() })
    }
}
