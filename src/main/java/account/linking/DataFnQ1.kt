/*
 * Function object that unwraps a response JSONObject through BaseApiClient.getData. Reflection
 * identifies it as ResponseSession's handleResponseData(JSONObject): JSONObject.
 */
package account.linking

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

class DataFnQ1(receiver: ResponseSession) : FunctionReference(1, receiver), Function1<JSONObject, Any?> {
    /**
     * The bound receiver is only stored by FunctionReference; the result comes from the static
     * getData call.
     */
    override fun invoke(json: JSONObject): JSONObject = BaseApiClient.getData(json)

    override val name: String get() = "handleResponseData"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ResponseSession::class.java)

    override fun getSignature(): String = "handleResponseData(Lorg/json/JSONObject;)Lorg/json/JSONObject;"
}
