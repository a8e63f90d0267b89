/*
 * Keeps strings that hold at least one non-whitespace character.
 */
package app.asset

internal object NotBlankPredicate : (String) -> Boolean {

    override fun invoke(value: String): Boolean {
        return value.isNotBlank()
    }
}
