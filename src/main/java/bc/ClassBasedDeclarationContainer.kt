/*
 * A Kotlin declaration container that can also hand back its Java class.
 */
package bc

import kotlin.reflect.KDeclarationContainer

interface ClassBasedDeclarationContainer : KDeclarationContainer {
    fun jClass(): Class<*>
}
