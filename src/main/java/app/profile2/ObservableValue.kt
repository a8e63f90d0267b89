/*
 * Observable holder whose update runs a reducer on the current value, then notifies listeners on
 * the updating thread and pendingListeners later on the main thread. addListener fills only
 * pendingListeners, first posting the current value so a new subscriber starts in sync. Listeners
 * are held weakly, so a lambda with no other strong reference can be collected and update then
 * drops its entry.
 */
package app.profile2

import app.ui.util.MainThreadUtil
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

abstract class ObservableValue<T> {

    /**
     * WeakReference keys compare by identity, so finding a given listener means scanning entries
     * and comparing each referent.
     */
    val listeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()
    val pendingListeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()

    var value: T? = null

    init {
        toString()
    }

    open fun onStateChanged(oldValue: T?, value: T?) {

    }

    fun update(reducer: Reducer<T?>) {
        synchronized(this.listeners) {
            val oldValue = value
            // Holding the listeners lock makes concurrent update calls apply their reducers one
            // after another.
            value = reducer(oldValue)
            val currentValue = value
            this.onStateChanged(oldValue, currentValue)
            val iterator = listeners.entries.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next().key.get()
                if (listener != null) {
                    listener(this.value)
                } else {
                    iterator.remove()
                }
            }
        }
        MainThreadUtil.runOnMain {
            synchronized(this.pendingListeners) {
                val iterator = pendingListeners.entries.iterator()
                while (iterator.hasNext()) {
                    val listener = iterator.next().key.get()
                    if (listener != null) {
                        // Reads value when the posted block runs, so after two quick updates both
                        // passes may deliver the later value.
                        listener(value)
                    } else {
                        iterator.remove()
                    }
                }
            }
        }
    }

    fun addListener(listener: (T?) -> Unit) {
        MainThreadUtil.runOnMain {
            listener(value)
        }
        synchronized(this.pendingListeners) {
            // Removing first keeps at most one entry per listener, so adding the same lambda twice
            // still gives one main-thread callback per update.
            Companion.removeListenerFrom(
                this.pendingListeners,
                listener
            )
            pendingListeners[WeakReference(listener)] = 0
        }
    }

    fun subscribe(listener: (T?) -> Unit) = addListener(listener)

    fun unsubscribe(listener: (T?) -> Unit) = removeListener(listener)

    fun removeListener(listener: (T?) -> Unit) {
        synchronized(this.listeners) {
            Companion.removeListenerFrom(
                this.listeners,
                listener
            )
        }
        synchronized(this.pendingListeners) {
            Companion.removeListenerFrom(
                this.pendingListeners,
                listener
            )
        }
    }

    companion object {

        @JvmStatic
        fun <T> removeListenerFrom(map: ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>, listener: (T?) -> Unit) {
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().key.get() == listener) {
                    iterator.remove()
                    return
                }
            }
        }
    }

}
