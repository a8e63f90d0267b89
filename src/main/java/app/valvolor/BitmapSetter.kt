package app.valvolor

import android.graphics.Bitmap
import app.valvolor.SplashView.GameLogoLayer
import kotlin.jvm.internal.Lambda

// Stores the given bitmap on the layer.
object BitmapSetter : Lambda<Unit>(2), Function2<GameLogoLayer, Bitmap?, Unit> {
    /**
     * Null is stored as well, clearing the pending bitmap.
     */
    override fun invoke(receiver: GameLogoLayer, bitmap: Bitmap?) {
        receiver.pendingGameLogoBmp = bitmap
    }
}
