/*
 * Holds an avatar background's start and end colors as ints, compared by value.
 */
package app.ui.util

data class AvatarBackground(val startColor: Int, val endColor: Int)
