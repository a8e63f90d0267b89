package app.asset

import android.content.Context
import files.FolderLocation

class AudioAssetStorage(context: Context): FolderLocation(context) {

    /**
     * The source directory for audio assets.
     */
    override val folderName = "Android/Audio"

}
