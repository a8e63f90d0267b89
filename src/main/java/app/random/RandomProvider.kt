/*
 * Draws bounded ints from the Random each subclass supplies; the bound must be positive.
 */
package app.random

import java.util.Random

internal abstract class RandomProvider: RandomHolder() {

    fun nextRandomInt(bound: Int) = getRandom().nextInt(bound)

    protected abstract fun getRandom(): Random

}
