/*
 * Drops empty strings and keeps the rest in their original order, so an empty input gives an empty
 * list.
 */
package app.sharedata

object NonEmptyFilter: (List<String>) -> List<String> {
    override fun invoke(jsons: List<String>): List<String> {
        return buildList {
            for (json in jsons) {
                if (json.isEmpty()) continue
                add(json)
            }
        }
    }
}
