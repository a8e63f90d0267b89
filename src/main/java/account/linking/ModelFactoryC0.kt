package account.linking

import com.sellerex.id.model.IdSystemConnection
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

/**
 * Stands for the IdSystemConnection.Bound(JSONObject) constructor; "<init>" and this descriptor
 * identify it to reflection and equality.
 */
object ModelFactoryC0 : FunctionReference(1), Function1<JSONObject, IdSystemConnection.Bound> {
    override fun invoke(json: JSONObject) = IdSystemConnection.Bound(json)

    override val name: String get() = "<init>"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(IdSystemConnection.Bound::class.java)

    override fun getSignature(): String = "<init>(Lorg/json/JSONObject;)V"
}
