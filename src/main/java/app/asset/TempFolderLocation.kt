/*
 * Supplies the folder name Temp to the base folder location.
 */
package app.asset

import android.content.Context

class TempFolderLocation(context: Context) : BaseFolderLocation(context) {
    override val folderName: String = "Temp"
}
