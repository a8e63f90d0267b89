/*
 * Supplies RandomProvider's Random by taking it from a PerThreadStorage.
 */
package app.random

import java.util.Random

internal class PerThreadRandom: RandomProvider() {

    private val storage = PerThreadStorage()

    override fun getRandom(): Random = storage.get()


}
