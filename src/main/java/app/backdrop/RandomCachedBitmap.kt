package app.backdrop

import android.graphics.Bitmap
import kotlin.random.Random

class RandomCachedBitmap(
    private val cache: AnimatedBackgroundDrawable
) : Function0<Bitmap> {

    override fun invoke(): Bitmap {
        // Needs a non-empty smallIconCache, since nextInt(0) throws. With one entry, all 100
        // attempts repeat index 0.
        var randomNext = cache.lastSmallIndex
        val size = cache.smallIconCache.size
        var iterations = 100

        // Try to pick an index different from the last one, with a bounded number of attempts
        while (randomNext == cache.lastSmallIndex && iterations > 0) {
            randomNext = Random.nextInt(size)
            iterations--
        }

        cache.lastSmallIndex = randomNext
        return cache.smallIconCache.values.toList()[randomNext]
    }
}
