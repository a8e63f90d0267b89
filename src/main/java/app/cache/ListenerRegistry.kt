package app.cache

/**
 * The listeners waiting for a cached value, by its key. Once the value is stored, the key's
 * listeners are called with it and dropped (app.ui.util.ListenerNotifyTask).
 */
class ListenerRegistry {
    val listeners: MutableMap<String, List<(Any?) -> Unit>> = HashMap()
}
