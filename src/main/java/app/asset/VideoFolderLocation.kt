/*
 * Supplies the nested folder name Android/Video to the base folder location.
 */
package app.asset

import android.content.Context

class VideoFolderLocation(context: Context) : BaseFolderLocation(context) {
    override val folderName: String = "Android/Video"
}
