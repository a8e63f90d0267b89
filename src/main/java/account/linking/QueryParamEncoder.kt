/*
 * Encodes one entry as a UTF-8 key=value query pair, so "a b" to "c&d" gives a+b=c%26d.
 */
package account.linking

import java.net.URLEncoder

object QueryParamEncoder : (Map.Entry<String, String>) -> String {

    override fun invoke(entry: Map.Entry<String, String>): String {
        return URLEncoder.encode(entry.key, "UTF-8") + "=" + URLEncoder.encode(entry.value, "UTF-8")
    }
}
