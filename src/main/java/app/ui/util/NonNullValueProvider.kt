/*
 * Returns the held Promotion whatever list is passed, throwing TypeCastException when it is null.
 */
package app.ui.util

import app.id.model.Notification.Promotion

internal class NonNullValueProvider(private val value: Promotion?) : (List<Any?>) -> Promotion {
    override fun invoke(list: List<Any?>): Promotion {
        return value ?: throw TypeCastException("null cannot be cast to non-null type T")
    }
}
