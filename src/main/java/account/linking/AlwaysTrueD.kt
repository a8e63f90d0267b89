/*
 * Predicate over a JSONObject that accepts every input and ignores its contents.
 */
package account.linking

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

object AlwaysTrueD : Lambda<Boolean>(1), Function1<JSONObject, Boolean> {
    override fun invoke(json: JSONObject): Boolean = true
}
