package app.images

import android.graphics.drawable.Drawable

/**
 * Loads each key once through [fetch] and hands the same drawable to every row that asks for it;
 * rows that ask while the first load runs are called back when it ends.
 */
class CachedImageLoader<T : Drawable>(private val fetch: (String, (T) -> Unit) -> Unit) {
    private val loaded = HashMap<String, T>()
    private val waiting = HashMap<String, MutableList<(T) -> Unit>>()

    fun load(key: String, callback: (T) -> Unit) {
        loaded[key]?.let { return callback(it) }
        waiting[key]?.let { it.add(callback); return }
        waiting[key] = mutableListOf(callback)
        fetch(key) { drawable ->
            loaded[key] = drawable
            waiting.remove(key)?.forEach { it(drawable) }
        }
    }
}
