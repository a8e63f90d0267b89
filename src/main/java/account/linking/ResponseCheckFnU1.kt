/*
 * Runs BaseApiClient.checkOk on a response and hands the same JSONObject back. Reflection
 * identifies it as UserSession's handleResponse.
 */
package account.linking

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

class ResponseCheckFnU1(receiver: UserSession) : FunctionReference(1, receiver), Function1<JSONObject, Any?> {
    /**
     * checkOk is called only for its effect; its result is dropped and the input is returned
     * unchanged.
     */
    override fun invoke(json: JSONObject): JSONObject { BaseApiClient.checkOk(json); return json }

    override val name: String get() = "handleResponse"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(UserSession::class.java)

    override fun getSignature(): String = "handleResponse(Lorg/json/JSONObject;)Lorg/json/JSONObject;"
}
