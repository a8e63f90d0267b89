package app.imaging;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Holds the largest size a side may have according to the driver's maximum texture size,
 * never less than 2048.
 */
public final class TextureLimits {

  public static ImageSize size;

  static {
    int[] textureLimitArray = new int[1];
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureLimitArray, 0);
    // A driver limit below 2048, or a 0 left by a failed query, gives 2048.
    int textureLimit = Math.max(textureLimitArray[0], 2048);
    size = new ImageSize(textureLimit, textureLimit);
  }
}
