/*
 * Constructor reference for ChatMessages(JSONObject). Each invoke builds a new ChatMessages, and
 * the "<init>" name with a void descriptor marks it as a constructor to reflection.
 */
package account.linking

import app.id.model.ChatMessages
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

object JsonModelFactory : FunctionReference(1), Function1<JSONObject, Any?> {
    override fun invoke(json: JSONObject): Any? = ChatMessages(json)

    override val name: String get() = "<init>"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ChatMessages::class.java)

    override fun getSignature(): String = "<init>(Lorg/json/JSONObject;)V"
}
