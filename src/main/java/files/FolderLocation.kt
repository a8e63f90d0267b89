/*
 * Another name for BaseFolderLocation, usable here as FolderLocation.
 */
package files

typealias FolderLocation = app.asset.BaseFolderLocation
