/*
 * Assigns each reported screen rectangle to the splash view's gameLogoFrameOnScreen property.
 */
package app.valvolor

import android.graphics.Rect

object GameLogoFrameListener : Function2<SplashView, Rect, Unit> {

    override fun invoke(splashView: SplashView, newFrame: Rect) {
            splashView.gameLogoFrameOnScreen = newFrame
    }

}
