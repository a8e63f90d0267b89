/*
 * Names where a loaded asset came from, passed to load callbacks.
 */
package app.asset

enum class AssetLocation { CACHE, PERSISTENT_STORAGE, EXTERNAL }
