/*
 * Consumer of a JSONObject that discards its argument and returns Unit.
 */
package account.linking

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

object NoOpConsumer : Lambda<Unit>(1), Function1<JSONObject, Unit> {
    override fun invoke(json: JSONObject): Unit = Unit
}
