/*
 * Base for function objects that carry their arity and render themselves through Kotlin's lambda
 * toString.
 */
package bc

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

public abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String {
        return Reflection.renderLambdaToString(this)
    }
}
