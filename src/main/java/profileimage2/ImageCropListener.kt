package profileimage2

import android.graphics.Bitmap

/** Registered in MainActivity.keyListeners; told of the bitmap the crop screen produced. */
interface ImageCropListener {
    fun onImageCropped(bitmap: Bitmap)
}
