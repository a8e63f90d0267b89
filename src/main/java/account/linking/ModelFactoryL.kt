/*
 * Constructor reference for LoginValidateResponse(JSONObject). Each invoke builds a new instance
 * from the given object, and the "<init>" name with a void descriptor marks it as a constructor to
 * reflection.
 */
package account.linking

import app.id.model.LoginValidateResponse
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

object ModelFactoryL : FunctionReference(1), Function1<JSONObject, Any?> {
    override fun invoke(json: JSONObject): Any? = LoginValidateResponse(json)

    override val name: String get() = "<init>"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(LoginValidateResponse::class.java)

    override fun getSignature(): String = "<init>(Lorg/json/JSONObject;)V"
}
