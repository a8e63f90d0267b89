/*
 * Identifies an app by game and environment, hyphen-joined by toKey.
 */
package app.id.model

data class AppId(
    val game: String,
    val environment: String,
) {

    fun toKey(): String = "$game-$environment"

    override fun toString(): String = "IdApp(game=$game, environment=$environment)"

}
