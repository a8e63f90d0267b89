/*
 * Orders games available first, then connected first, then by localized name ignoring case. For
 * example, an unavailable but connected game sorts after every available one, whatever the names.
 */
package app.valvolor

import app.id.model.Game

object ProfileNameComparator : Comparator<Game> {
    override fun compare(o1: Game, o2: Game): Int {
        val firstGameIsAvailable = o1.isAvailable()
        val secondGameIsAvailable = o2.isAvailable()
        val firstGameIsConnected = o1.connected
        val secondGameIsConnected = o2.connected

        return when {
            firstGameIsAvailable && !secondGameIsAvailable -> -1
            !firstGameIsAvailable && secondGameIsAvailable -> 1
            firstGameIsConnected && !secondGameIsConnected -> -1
            !firstGameIsConnected && secondGameIsConnected -> +1
            else -> o1.getLocalizedName().compareTo(o2.getLocalizedName(), ignoreCase = true)

        }
    }
}
