/*
 * Draws an animated splash as an OpenGL ES 2.0 surface that sits above the window with an alpha
 * channel. A MediaPlayer decodes video into an external texture, and a separately loaded bitmap is
 * drawn as a spinning, scaling quad on top of it. The view turns the on-screen rects of two logo
 * views into fractions of its own size and hands them to SplashRenderer. updateLayout turns those
 * fractions into per-layer scale, offset and camera values. On the GL thread, onDrawFrame uploads
 * pending content, latches the newest video frame and draws both layers, timed by the player's
 * position. Two CompletableDeferreds report the first video frame and the end of the reveal or an
 * error.
 */
package app.valvolor

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import android.view.Surface
import app.ui.util.frameOnScreen
import app.util.CommonUtils
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.CompletableDeferred
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.atan
import kotlin.math.tan

class SplashView(context: MainActivity, player: MediaPlayer, game: String) : GLSurfaceView(context) {
    /**
     * GL helpers shared by both layers; every method must run on a thread with a current GL
     * context.
     */
    private class ShaderUtils {
        companion object {
            /**
             * Throws on the first pending GL error, so a failed call aborts the caller instead of
             * letting drawing carry on with bad state.
             */
            fun checkGlError(op: String) {
                val error = GLES20.glGetError()
                if (error != GLES20.GL_NO_ERROR) {
                    throw RuntimeException("$op: glError $error")
                }
            }

            /**
             * Returns a shader handle, or 0 if the shader could not be created or did not compile,
             * so callers test for 0 and not for an exception.
             */
            fun compileShader(shaderType: Int, source: String): Int {
                var shader = GLES20.glCreateShader(shaderType)
                if (shader != 0) {
                    GLES20.glShaderSource(shader, source)
                    GLES20.glCompileShader(shader)
                    val params = IntArray(1)
                    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, params, 0)
                    // The info log is fetched but not kept, so the caller sees only the 0 result.
                    if (params[0] == 0) {
                        GLES20.glGetShaderInfoLog(shader)
                        GLES20.glDeleteShader(shader)
                        shader = 0
                    }
                }
                return shader
            }

            /**
             * Compiles both stages and links them. The result is 0 if either stage fails to
             * compile or the link fails, and callers turn that 0 into their own exception.
             */
            fun createProgram(vsCode: String, fsCode: String): Int {
                var vertexShader: Int
                var program: Int
                vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vsCode)
                if (vertexShader == 0) {
                    program = 0
                } else {
                    var fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fsCode)
                    if (fragmentShader == 0) {
                        program = 0
                    } else {
                        program = GLES20.glCreateProgram()
                        if (program != 0) {
                            GLES20.glAttachShader(program, vertexShader)
                            checkGlError("glAttachShader")
                            GLES20.glAttachShader(program, fragmentShader)
                            checkGlError("glAttachShader")
                            GLES20.glLinkProgram(program)
                            var linkStatus = IntArray(1)
                            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
                            // A failed link deletes the program and resets the handle, so a
                            // nonzero return always means a linked program.
                            if (linkStatus[0] != GLES20.GL_TRUE) {
                                GLES20.glGetProgramInfoLog(program)
                                GLES20.glDeleteProgram(program)
                                program = 0
                            }
                        }
                    }
                }
                return program
            }

        }
    }

    /**
     * Draws the game image as a textured quad that spins about Y while it scales and moves. It
     * starts at endScale and endOffsetY and ends at scaleX/scaleY and centerOffsetX/Y. The bitmap
     * arrives on another thread through pendingGameLogoBmp, and the quad is drawn only once
     * uploadBitmap has put it into the texture.
     */
    class GameLogoLayer(image: String) {
        private var gameTextureID: Int = 0
        private var gameProgram: Int = 0
        private var mvpHandle: Int = 0
        private var stHandle: Int = 0
        private var maPositionHandle: Int = 0
        private var maTextureHandle: Int = 0

        /**
         * Written from outside the GL thread and taken by uploadBitmap, which clears it, so each
         * bitmap is uploaded once.
         */
        @Volatile var pendingGameLogoBmp: Bitmap? = null
        /**
         * Stays false until a bitmap has been uploaded, and draw does nothing while it is false.
         */
        private var gameLogoReady: Boolean = false

        /**
         * Position at progress 1 in the camera's view space. updateLayout sets it from the game
         * logo rect.
         */
        @Volatile var centerOffsetX: Float = 0f
        @Volatile var centerOffsetY: Float = 0f

        private val gameLogoVertexShader: String
        private val gameLogoFragmentShader: String
        /**
         * View, projection and their product; updateLayout fills them under this object's lock,
         * and draw reads vpMatrix.
         */
        val viewMatrix: FloatArray = FloatArray(16)
        val projectionMatrix: FloatArray = FloatArray(16)
        val vpMatrix: FloatArray = FloatArray(16)
        private val modelMatrix: FloatArray = FloatArray(16)
        private val translationMatrix: FloatArray = FloatArray(16)
        private val rotationMatrix: FloatArray = FloatArray(16)
        private val scaleMatrix: FloatArray = FloatArray(16)
        private val mvpMatrix: FloatArray = FloatArray(16)
        /**
         * Set to identity once and never changed, so texture coordinates pass through unchanged
         * apart from the Y flip in the shader.
         */
        private val stMatrix: FloatArray = FloatArray(16)

        /**
         * Scale and Y offset at progress 0, where the animation starts; draw blends from these
         * values towards scaleX/scaleY and centerOffsetY.
         */
        private val endScale: Float = 0.27708334f
        private val endOffsetY: Float = 0.0052083335f


        /**
         * Scale at progress 1, written by updateLayout. Example: a rect 0.3 of the view wide with
         * videoWidth 960 gives 0.3 × 960 / 1920 = 0.15.
         */
        @Volatile var scaleX: Float = 1f
        @Volatile var scaleY: Float = 1f

        init {
            Matrix.setIdentityM(this.stMatrix, 0)

            // Flips v after the texture transform, so the quad's top edge (v = 1) samples row 0 of
            // the uploaded bitmap.
            gameLogoVertexShader = """
                uniform mat4 uMVPMatrix;
                uniform mat4 uSTMatrix;
                attribute vec4 aPosition;
                attribute vec4 aTextureCoord;
                varying vec2 vTextureCoord;
                void main() {
                  gl_Position = uMVPMatrix * aPosition;
                  vec2 uv = (uSTMatrix * aTextureCoord).xy;
                  uv.y = 1.0 - uv.y;
                  vTextureCoord = uv;
                }
            """.trimIndent() + "\n"

            gameLogoFragmentShader = """
                precision mediump float;
                varying vec2 vTextureCoord;
                uniform sampler2D sTexture;
                void main() {
                  gl_FragColor = texture2D(sTexture, vTextureCoord);
                }
            """.trimIndent() + "\n"

            // Only a BitmapDrawable result goes on to the bitmap handling; a null or other
            // drawable is ignored, and the logo then never becomes ready.
            SupercellId.sharedServices.assets.loadAsset(image) { drawable, _ ->
                (drawable as? BitmapDrawable)?.bitmap?.let { bitmap ->
                    a_2.K(a_2.L(ScaledBitmapProvider(bitmap)), this, BitmapSetter)
                }
            }
        }

        /**
         * Must run on the GL thread after the context exists. It stores the texture name, builds
         * the program and looks up all four shader inputs, and throws if the program or any of
         * them is missing.
         */
        fun initialize(textureId: Int) {
            val createError: String
            val message: String
            this.gameTextureID = textureId
            this.gameProgram = ShaderUtils.createProgram(this.gameLogoVertexShader, this.gameLogoFragmentShader)
            if (this.gameProgram != 0) {
                this.maPositionHandle = GLES20.glGetAttribLocation(this.gameProgram, "aPosition")
                ShaderUtils.checkGlError("glGetAttribLocation aPosition")
                if (this.maPositionHandle != -1) {
                    this.maTextureHandle = GLES20.glGetAttribLocation(this.gameProgram, "aTextureCoord")
                    ShaderUtils.checkGlError("glGetAttribLocation aTextureCoord")
                    if (this.maTextureHandle != -1) {
                        this.mvpHandle = GLES20.glGetUniformLocation(this.gameProgram, "uMVPMatrix")
                        ShaderUtils.checkGlError("glGetUniformLocation uMVPMatrix")
                        if (this.mvpHandle != -1) {
                            this.stHandle = GLES20.glGetUniformLocation(this.gameProgram, "uSTMatrix")
                            ShaderUtils.checkGlError("glGetUniformLocation uSTMatrix")
                            if (this.stHandle == -1) {
                                message = "Could not get attrib location for uSTMatrix"
                            } else {
                                return
                            }
                        } else {
                            message = "Could not get attrib location for uMVPMatrix"
                        }
                    } else {
                        message = "Could not get attrib location for aTextureCoord"
                    }
                } else {
                    message = "Could not get attrib location for aPosition"
                }
                // Reached only when the program linked but an input lookup returned -1; the
                // message names the first missing input.
                throw RuntimeException(message)
            }
            // Reached only when createProgram returned 0.
            createError = "Could not create gameProgram"
            throw RuntimeException(createError)
        }

        /**
         * Synchronized with uploadBitmap and with the block in updateLayout, so the matrices and
         * the texture cannot change partway through a frame.
         */
        @Synchronized
        fun draw(vertexData: FloatBuffer, progress: Float) {
            if (this.gameLogoReady) {
                GLES20.glUseProgram(this.gameProgram)
                ShaderUtils.checkGlError("glUseProgram")
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.gameTextureID)
                vertexData.position(0)
                // The stride of 20 bytes is 5 floats per vertex (x, y, z, u, v); position 0 feeds
                // the 3 position floats.
                GLES20.glVertexAttribPointer(this.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, vertexData)
                ShaderUtils.checkGlError("glVertexAttribPointer maPosition")
                GLES20.glEnableVertexAttribArray(this.maPositionHandle)
                ShaderUtils.checkGlError("glEnableVertexAttribArray maPositionHandle")
                // Moving the buffer to float 3 makes the same stride read the u, v pair of each
                // vertex.
                vertexData.position(3)
                GLES20.glVertexAttribPointer(this.maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, vertexData)
                ShaderUtils.checkGlError("glVertexAttribPointer maTextureHandle")
                GLES20.glEnableVertexAttribArray(this.maTextureHandle)
                ShaderUtils.checkGlError("glEnableVertexAttribArray maTextureHandle")
                GLES20.glEnable(GLES20.GL_BLEND)
                // Source colour is added at full weight and the destination is scaled by 1 -
                // alpha, so later quads composite over earlier ones.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                // Eased progress drives scale and translation; the rotation uses its own easing
                // curve.
                val step1 = Interpolators.FAST_OUT_SLOW_IN.getInterpolation(progress)

                // Linear blend: step1 = 0 gives endScale, step1 = 1 gives scaleX. Example: scaleX
                // 0.15 at step1 0.5 gives (0.15 - 0.27708334) × 0.5 + 0.27708334 ≈ 0.214.
                val step2 = (this.scaleX - this.endScale) * step1 + this.endScale
                val step3 = (this.scaleY - this.endScale) * step1 + this.endScale

                Matrix.setIdentityM(this.scaleMatrix, 0)
                Matrix.scaleM(this.scaleMatrix, 0, step2, step3, 1.0f)

                val rotationStep = Interpolators.EASE_IN_OUT.getInterpolation(progress)
                // One full turn about the Y axis, from 0° at progress 0 to -360° at progress 1.
                Matrix.setRotateM(this.rotationMatrix, 0, rotationStep * -360f, 0.0f, 1.0f, 0.0f)

                val transStep1 = (this.centerOffsetX - 0.0f) * step1 + 0.0f

                Matrix.setIdentityM(this.translationMatrix, 0)
                // X moves from 0 to centerOffsetX, and Y moves from endOffsetY to centerOffsetY,
                // on the same eased step as the scale.
                Matrix.translateM(this.translationMatrix, 0, transStep1, (this.centerOffsetY - this.endOffsetY) * step1 + this.endOffsetY, 0.0f)

                // The model is T·R·S, so each vertex is scaled first, then rotated about Y around
                // its own centre, then moved. Scaling after rotating would skew the spin.
                Matrix.multiplyMM(this.modelMatrix, 0, this.rotationMatrix, 0, this.scaleMatrix, 0)
                Matrix.multiplyMM(this.modelMatrix, 0, this.translationMatrix, 0, this.modelMatrix, 0)

                // Prepends the camera view and perspective built in updateLayout.
                Matrix.multiplyMM(this.mvpMatrix, 0, this.vpMatrix, 0, this.modelMatrix, 0)

                GLES20.glUniformMatrix4fv(this.mvpHandle, 1, false, this.mvpMatrix, 0)
                GLES20.glUniformMatrix4fv(this.stHandle, 1, false, this.stMatrix, 0)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                ShaderUtils.checkGlError("glDrawArrays")
            }
        }

        /**
         * Must run on the GL thread. It uploads at most one pending bitmap into the logo texture
         * with clamped edges and linear filtering, then frees the bitmap.
         */
        @Synchronized
        fun uploadBitmap() {
            this.pendingGameLogoBmp?.let { bitmap ->
                this.pendingGameLogoBmp = null
                // The texture name comes from initialize, so this call must follow it.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.gameTextureID)
                ShaderUtils.checkGlError("glBindTexture gameTextureID")
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                // The pixels now live in the GL texture, so the Java bitmap is recycled and
                // pendingGameLogoBmp no longer refers to it.
                bitmap.recycle()
                this.gameLogoReady = true
            }
        }
    }

    /**
     * Routes the player's output into an external OES texture through a SurfaceTexture. It latches
     * new frames on the GL thread and draws them as a quad that grows from the ID logo rect to
     * fill the view. It also records the playback position and the moment each newer frame
     * arrived; onDrawFrame uses both as its clock.
     */
    internal class VideoLayer(val player: MediaPlayer) : SurfaceTexture.OnFrameAvailableListener {
        private var videoProgram: Int = 0
        private var videoTextureID: Int = 0
        private var mvpHandle: Int = 0
        private var stHandle: Int = 0
        private var maPositionHandle: Int = 0
        private var maTextureHandle: Int = 0
        private var videoSurfaceTexture: SurfaceTexture? = null
        /**
         * Set by onFrameAvailable and cleared by updateFrame or when the player is prepared; both
         * access it while holding this object's lock.
         */
        private var videoFrameAvailable: Boolean = false
        /**
         * System.nanoTime() at the last frame whose playback position was larger than any before.
         */
        var videoFrameTimeNanos: Long = 0

        private val videoVertexShader: String
        private val videoFragmentShader: String
        private val mvpMatrix = FloatArray(16)
        private val scaleMatrix = FloatArray(16)
        private val translationMatrix = FloatArray(16)
        private val stMatrix = FloatArray(16)
        /**
         * Highest playback position in ms seen with a frame; -1 means no frame has been seen yet,
         * and onDrawFrame then uses time 0.
         */
        var lastVideoPosition: Int = -1

        var videoLoaded: Boolean = false
        var onVideoReady: (() -> Unit)? = null

        /**
         * State at progress 0, set from the ID logo rect by updateLayout; the fit scales are the
         * state at progress 1, where the offset is 0.
         */
        @Volatile var targetScaleX: Float = 0f
        @Volatile var targetScaleY: Float = 0f
        @Volatile var fitScaleX: Float = 1f
        @Volatile var fitScaleY: Float = 1f
        @Volatile var targetOffsetX: Float = 0f
        @Volatile var targetOffsetY: Float = 0f
        /**
         * When set, draw does nothing and onFrameAvailable ignores incoming frames.
         */
        @Volatile var released = false

        init {
            Matrix.setIdentityM(this.stMatrix, 0)
            videoVertexShader = """
                uniform mat4 uMVPMatrix;
                uniform mat4 uSTMatrix;
                attribute vec4 aPosition;
                attribute vec4 aTextureCoord;
                varying vec2 vTextureCoord;
                void main() {
                  gl_Position = uMVPMatrix * aPosition;
                  vTextureCoord = (uSTMatrix * aTextureCoord).xy;
                }
            """.trimIndent() + "\n"

            // Derives alpha from the red and blue channels: r = 0, b = 1 gives alpha 0, and r ≥ b
            // gives alpha 1. Blue is then replaced with red.
            videoFragmentShader = """
                #extension GL_OES_EGL_image_external : require
                precision mediump float;
                varying vec2 vTextureCoord;
                uniform samplerExternalOES sTexture;
                void main() {
                  vec4 c = texture2D(sTexture, vTextureCoord);
                  c.a = min(1.0, 1.0 - c.b + c.r);
                  c.b = c.r;
                  gl_FragColor = c;
                }
            """.trimIndent() + "\n"
        }

        /**
         * Must run on the GL thread with a fresh texture name. It builds the program and looks up
         * its inputs, then sets up the external texture and its SurfaceTexture. It then gives the
         * player a Surface and starts asynchronous preparation. Failures before the player is
         * involved throw; failures from the player are swallowed.
         */
        fun setup(textureId: Int) {
            val message: String
            this.videoProgram = ShaderUtils.createProgram(this.videoVertexShader, this.videoFragmentShader)
            if (this.videoProgram == 0) {
                throw RuntimeException("Could not create videoProgram")
            }
            this.maPositionHandle = GLES20.glGetAttribLocation(this.videoProgram, "aPosition")
            ShaderUtils.checkGlError("glGetAttribLocation aPosition")
            if (this.maPositionHandle == -1) {
                message = "Could not get attrib location for aPosition"
            } else {
                this.maTextureHandle = GLES20.glGetAttribLocation(this.videoProgram, "aTextureCoord")
                ShaderUtils.checkGlError("glGetAttribLocation aTextureCoord")
                if (this.maTextureHandle == -1) {
                    message = "Could not get attrib location for aTextureCoord"
                } else {
                    this.mvpHandle = GLES20.glGetUniformLocation(this.videoProgram, "uMVPMatrix")
                    ShaderUtils.checkGlError("glGetUniformLocation uMVPMatrix")
                    if (this.mvpHandle == -1) {
                        message = "Could not get attrib location for uMVPMatrix"
                    } else {
                        this.stHandle = GLES20.glGetUniformLocation(this.videoProgram, "uSTMatrix")
                        ShaderUtils.checkGlError("glGetUniformLocation uSTMatrix")
                        if (this.stHandle == -1) {
                            message = "Could not get attrib location for uSTMatrix"
                        } else {
                            this.videoTextureID = textureId
                            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.videoTextureID)
                            ShaderUtils.checkGlError("glBindTexture videoTextureID")
                            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
                            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
                            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
                            // The SurfaceTexture fills videoTextureID, and each new frame reaches
                            // onFrameAvailable on this object.
                            val surfaceTexture = SurfaceTexture(this.videoTextureID)
                            this.videoSurfaceTexture = surfaceTexture
                            surfaceTexture.setOnFrameAvailableListener(this)
                            val surface = Surface(surfaceTexture)
                            this.player.setSurface(surface)
                            this.player.setScreenOnWhilePlaying(true)
                            surface.release()
                            // Once prepared, any stale frame flag is dropped before playback
                            // starts; an exception from start is ignored, and no frames then
                            // arrive.
                            this.player.setOnPreparedListener { _ ->
                                synchronized(this@VideoLayer) {
                                    this@VideoLayer.videoFrameAvailable = false
                                }
                                try {
                                    this@VideoLayer.player.start()
                                } catch (ignored: Exception) {
                                }
                            }
                            // Both branches return, so the throw below is reached only through a
                            // failed input lookup. If prepareAsync fails, the video never loads
                            // and onVideoReady is never called.
                            try {
                                this.player.prepareAsync()
                                return
                            } catch (ignored: Exception) {
                                return
                            }
                        }
                    }
                }
            }
            // The message names the first input whose location was -1.
            throw RuntimeException(message)
        }

        /**
         * Draws only after updateFrame has latched a first frame. progress 0 places the video over
         * the ID logo rect and 1 fills the view with the fit scale.
         */
        fun draw(vertexData: FloatBuffer, progress: Float) {
            if (this.videoLoaded && !released) {
                GLES20.glUseProgram(this.videoProgram)
                ShaderUtils.checkGlError("glUseProgram")
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.videoTextureID)
                vertexData.position(0)
                GLES20.glVertexAttribPointer(this.maPositionHandle, 3, GLES20.GL_FLOAT, false, 20, vertexData)
                ShaderUtils.checkGlError("glVertexAttribPointer maPosition")
                GLES20.glEnableVertexAttribArray(this.maPositionHandle)
                ShaderUtils.checkGlError("glEnableVertexAttribArray maPositionHandle")
                vertexData.position(3)
                GLES20.glVertexAttribPointer(this.maTextureHandle, 2, GLES20.GL_FLOAT, false, 20, vertexData)
                ShaderUtils.checkGlError("glVertexAttribPointer maTextureHandle")
                GLES20.glEnableVertexAttribArray(this.maTextureHandle)
                ShaderUtils.checkGlError("glEnableVertexAttribArray maTextureHandle")
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

                // Eased progress; the same value blends both the scale and the offset, so they
                // stay in step.
                val step1 = Interpolators.FAST_OUT_SLOW_IN.getInterpolation(progress)

                Matrix.setIdentityM(this.scaleMatrix, 0)
                // Blends from targetScaleX at step1 = 0 to fitScaleX at 1. Example: target 0.32,
                // fit 2, step1 0.5 gives (2 - 0.32) × 0.5 + 0.32 = 1.16.
                val step2 = (this.fitScaleX - this.targetScaleX) * step1 + this.targetScaleX
                val step3 = (this.fitScaleY - this.targetScaleY) * step1 + this.targetScaleY
                Matrix.scaleM(this.scaleMatrix, 0, step2, step3, 1.0f)

                // The offset shrinks from the target towards 0, the centre of the view, as step1
                // reaches 1.
                val transStep1 = (0.0f - this.targetOffsetX) * step1 + this.targetOffsetX
                Matrix.setIdentityM(this.translationMatrix, 0)
                Matrix.translateM(this.translationMatrix, 0, transStep1, (0.0f - this.targetOffsetY) * step1 + this.targetOffsetY, 0.0f)

                // No camera here: T·S maps the unit quad straight to clip space, and stMatrix
                // carries the SurfaceTexture's own transform for the frame.
                Matrix.multiplyMM(this.mvpMatrix, 0, this.translationMatrix, 0, this.scaleMatrix, 0)

                GLES20.glUniformMatrix4fv(this.mvpHandle, 1, false, this.mvpMatrix, 0)
                GLES20.glUniformMatrix4fv(this.stHandle, 1, false, this.stMatrix, 0)

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                ShaderUtils.checkGlError("glDrawArrays")
            }
        }

        /**
         * Must run on the GL thread, because updateTexImage latches into the bound context. It
         * also copies the frame's texture transform into stMatrix. The first latched frame sets
         * videoLoaded and fires onVideoReady exactly once.
         */
        @Synchronized
        fun updateFrame() {
            if (this.videoFrameAvailable) {
                this.videoSurfaceTexture?.updateTexImage()
                this.videoSurfaceTexture?.getTransformMatrix(this.stMatrix)
                this.videoFrameAvailable = false
                // onVideoReady runs on the GL thread while this object's lock is held.
                if (!this.videoLoaded) {
                    this.videoLoaded = true
                    this.onVideoReady?.invoke()
                }
            }
        }

        /**
         * Called by the SurfaceTexture when a frame is ready. It only raises the flag, because the
         * texture must be latched on the GL thread in updateFrame.
         */
        @Synchronized
        override fun onFrameAvailable(surface: SurfaceTexture) {
            if (released) return
            this.videoFrameAvailable = true
            try {
                val position = player.getCurrentPosition()
                // Only a larger position moves the clock, so lastVideoPosition never goes back. A
                // frame at the same position leaves the old timestamp in place, and onDrawFrame
                // keeps extrapolating from it.
                if (position > this.lastVideoPosition) {
                    lastVideoPosition = position
                    videoFrameTimeNanos = System.nanoTime()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The image name is built from the game argument; the renderer owns both layers and runs its
     * callbacks on the GL thread.
     */
    internal val renderer: SplashRenderer = SplashRenderer(player, "AppIcon_$game.png")
    /**
     * Screen-absolute rect of the ID logo; setting an equal rect does nothing, and any other rect
     * is converted right away using the view's current size.
     */
    var idLogoFrameOnScreen: Rect = Rect()
        set(value) {
            if (value == field) return
            field = value
            updateIdLogoRect(this.width, this.height)
        }

    var gameLogoFrameOnScreen: Rect = Rect()
        set(value) {
            if (value == field) return
            field = value
            updateGameLogoRect(this.width, this.height)
        }

    /**
     * GL renderer for the splash; its callbacks run on the GL thread, while updateLayout can also
     * be called from other threads through the volatile layout fields.
     */
    internal class SplashRenderer(player: MediaPlayer, image: String) : GLSurfaceView.Renderer {
        /**
         * The lambda runs once at construction: a direct buffer in native order of 4 vertices × 5
         * floats, laid out as a triangle strip over [-1, 1] with UVs from 0 to 1.
         */
        val quadVertexData: FloatBuffer = {
            val buffer = ByteBuffer
                .allocateDirect(20 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
            val quadVertices = floatArrayOf(
                -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
                1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
            )
            buffer.put(quadVertices).position(0)
            buffer
        }()

        val videoLayer: VideoLayer = VideoLayer(player)
        val gameLogoLayer: GameLogoLayer = GameLogoLayer(image)

        /**
         * No frame can get past this value, so step stays 0 and the reveal never completes until a
         * smaller start time is assigned. After that, the fade-out runs over the next 800 ms of
         * video time.
         */
        var startTime: Float = Float.MAX_VALUE
        @Volatile var screenAspect: Float = 1f
        @Volatile var videoAspect: Float = 1f
        @Volatile var idLogoScreenRect = RectF()
        @Volatile var gameLogoScreenRect = RectF()

        var onRevealComplete: (() -> Unit)? = null
        var onError: ((Exception) -> Unit)? = null

        var revealFinished: Boolean = false

        /**
         * Recomputes every layer parameter from the two aspect ratios and the two normalized logo
         * rects. It is called whenever any of these inputs changes, from whichever thread changed
         * it.
         */
        fun updateLayout() {
            // Scale factors that make the video fill the surface on both axes
            val cropX = if (screenAspect > videoAspect) 1f else videoAspect / screenAspect
            // Example: screenAspect 0.5 and videoAspect 1 take the else branches, so cropX = 1 /
            // 0.5 = 2 and cropY = 1.
            val cropY: Float = if (screenAspect > videoAspect) screenAspect / videoAspect else 1f

            // Continuing that example, videoAspect is not above 1, so videoWidth = rint(1920 / (1
            // / 0.5)) = 960 and videoHeight = rint(1920 / 1) = 1920.
            val scaleFactor: Pair<Float, Double> = if (videoAspect > 1f) {
                Math.rint((1920f / cropX).toDouble()).toFloat() to Math.rint((1920f / (screenAspect * cropX)).toDouble())
            } else {
                Math.rint((1920f / (cropY / screenAspect)).toDouble()).toFloat() to Math.rint((1920f / cropY).toDouble())
            }
            val videoWidth = scaleFactor.first
            val videoHeight = scaleFactor.second.toFloat()

            // Rect fractions become scale factors on the quad. Example: an ID rect 0.2 wide with
            // videoWidth 960 gives 0.2 × 960 / 592 ≈ 0.324.
            videoLayer.targetScaleX = this.idLogoScreenRect.width() * videoWidth / 592f
            videoLayer.targetScaleY = this.idLogoScreenRect.height() * videoHeight / 592f
            videoLayer.targetOffsetX = this.idLogoScreenRect.centerX() * 2f - 1f
            // The centre moves from 0..1 view fractions to -1..1 clip space, with Y flipped
            // because view rows grow downward. It is then shifted by 6.5 / videoHeight × 2, which
            // is about 0.0068 at a height of 1920.
            videoLayer.targetOffsetY = 6.5f / videoHeight * 2f + (1f - this.idLogoScreenRect.centerY() * 2f)

            videoLayer.fitScaleX = cropX
            videoLayer.fitScaleY = cropY

            val rect = this.gameLogoScreenRect
            // Holds the gameLogoLayer lock, the same one uploadBitmap and draw take, so that upload,
            // a frame's draw and this layout change never interleave.
            synchronized(gameLogoLayer) {
                // With videoWidth 960 and videoHeight 1920, the X factor halves a rect fraction
                // and the Y factor keeps it.
                gameLogoLayer.scaleX = rect.width() * videoWidth / 1920f
                gameLogoLayer.scaleY = rect.height() * videoHeight / 1920f
                // Centre converted to -1..1 with Y flipped, then scaled on the same basis as the
                // size.
                gameLogoLayer.centerOffsetX = (rect.centerX() * 2f - 1f) * videoWidth / 1920f
                gameLogoLayer.centerOffsetY = (1f - rect.centerY() * 2f) * videoHeight / 1920f

                Matrix.setIdentityM(gameLogoLayer.viewMatrix, 0)

                // Camera distance at which the unit quad spans the vertical field of view
                val halfFOV = 0.3455752f
                // The camera sits on the -Z side of the quad's plane, at this distance.
                val cameraPosX = 1f / tan(halfFOV)

                Matrix.translateM(gameLogoLayer.viewMatrix, 0, 0f, 0f, -cameraPosX)

                // fovY is 2·atan(tan(halfFOV) × videoHeight / 1920), in degrees. With videoHeight
                // 1920 the ratio is 1, so fovY is exactly twice halfFOV.
                val fovYDeg = atan(tan(halfFOV) * videoHeight / 1920f) * 2f * 180f / Math.PI.toFloat()

                // The far plane lies 2 units behind the quad's plane, which leaves depth for the
                // parts of the quad that swing backwards as it spins.
                Matrix.perspectiveM(gameLogoLayer.projectionMatrix, 0, fovYDeg, videoWidth / videoHeight, 0.1f, cameraPosX + 2f)
                Matrix.multiplyMM(gameLogoLayer.vpMatrix, 0, gameLogoLayer.projectionMatrix, 0, gameLogoLayer.viewMatrix, 0)
            }
        }

        /**
         * One frame: latch new content, build a clock from the video position, then clear and draw
         * both layers. Once the reveal step reaches 1, the frame reports completion and draws
         * nothing. Any exception goes to onError.
         */
        override fun onDrawFrame(gl10: GL10) {
            try {
                // Both run before drawing, so this frame shows the newest bitmap and video frame.
                this.gameLogoLayer.uploadBitmap()
                this.videoLayer.updateFrame()

                // The video clock is the last recorded position plus the time since that frame was
                // seen. Example: position 1000 ms recorded 16 ms ago gives 1016. It is read under
                // the video layer's lock so the position and its timestamp come from the same
                // frame.
                val time: Float = synchronized (this.videoLayer) {
                    val millis: Int = this.videoLayer.lastVideoPosition
                    return@synchronized if (millis >= 0) {
                        val frameMillis: Float = (System.nanoTime() - this.videoLayer.videoFrameTimeNanos) * 0.000001f;
                        millis + frameMillis
                    } else {
                        0f
                    }
                }

                // The video grows over the first 800 ms, clamped to 0..1. Example: at time 400 the
                // value is 0.5.
                var revealBlendStep: Float = time / 800f
                if (revealBlendStep < 0f) {
                    revealBlendStep = 0f
                } else if (revealBlendStep > 1f) {
                    revealBlendStep = 1f
                }

                // Example: startTime 2000 and time 2400 give step 0.5; at time 2800 or later the
                // step is 1.
                val step: Float = if (time > this.startTime) {(time - this.startTime) / 800f} else {0f}
                if (step >= 1f) {
                    if (!this.revealFinished) {
                        this.revealFinished = true
                        this.onRevealComplete?.invoke()
                    }
                    // revealFinished makes onRevealComplete fire once; every later frame returns
                    // here without clearing or drawing.
                    return
                }
                // The clear alpha rises with the video's growth and falls with the reveal step.
                // Example: revealBlendStep 0.5 and step 0 give (1 - 0) × 0.3 × 0.5 = 0.15.
                GLES20.glClearColor(0f, 0f, 0f, (1f - step) * (0.3f * revealBlendStep))
                GLES20.glClear(16384 or 256)

                // The logo appears only after 1600 ms of video time and is drawn first, so the
                // video is blended over it.
                if (time > 1600f) {
                    this.gameLogoLayer.draw(quadVertexData, step)
                }
                this.videoLayer.draw(quadVertexData, revealBlendStep)
                // Blocks until the GPU has finished this frame before returning.
                GLES20.glFinish()
            } catch (exception: Exception) {
                this.onError?.invoke(exception)
            }
        }

        /**
         * A zero size falls back to aspect 1; the layout is rebuilt only when the aspect actually
         * changes.
         */
        override fun onSurfaceChanged(gl10: GL10, width: Int, height: Int) {
            val aspect = if ((width > 0) && (height > 0)) (width.toFloat() / height.toFloat()) else 1f
            if (this.screenAspect != aspect) {
                this.screenAspect = aspect
                updateLayout()
            }
        }

        /**
         * Creates the GL objects for a new context. Texture 0 holds the video and texture 1 the
         * logo. A failure is reported through onError instead of being thrown.
         */
        override fun onSurfaceCreated(gl10: GL10, config: EGLConfig) {
            try {
                val textures = IntArray(2)
                GLES20.glGenTextures(2, textures, 0)
                videoLayer.setup(textures[0])
                gameLogoLayer.initialize(textures[1])
            } catch (exception: Exception) {
                this.onError?.invoke(exception)
            }
        }
    }

    init {
        // A zero video dimension falls back to aspect 1, and the layout is rebuilt only when the
        // aspect actually changes.
        player.setOnVideoSizeChangedListener { mediaPlayer, _, _ ->
            val width = mediaPlayer.videoWidth
            val height = mediaPlayer.videoHeight
            val aspect = if ((width > 0) && (height > 0)) (width.toFloat() / height.toFloat()) else 1f
            if (this.renderer.videoAspect != aspect) {
                this.renderer.videoAspect = aspect
                this.renderer.updateLayout()
            }
        }

        // Completes videoReady on the GL thread when the first frame is latched; a second complete
        // call on the deferred has no effect.
        this.renderer.videoLayer.onVideoReady = {
            this.videoReadyEvents.complete(Unit)
        }

        this.renderer.onRevealComplete = {
            this.animationCompleteEvents.complete(Unit)
        }

        // An error ends the splash the same way a finished reveal does, so anything waiting on
        // animationComplete resumes either way.
        this.renderer.onError = {
            this.animationCompleteEvents.complete(Unit)
        }

        // A 2.0 context with 8 bits per RGBA channel and no depth or stencil buffer. It is
        // combined with an RGBA_8888 holder placed on top of the window, so the parts the shaders
        // leave transparent show what lies beneath.
        setEGLContextClientVersion(2)
        setZOrderOnTop(true)
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        getHolder().setFormat(PixelFormat.RGBA_8888)
        setRenderer(this.renderer)
        isClickable = true
    }

    /**
     * Converts the screen-absolute ID logo rect into fractions of this view. Example: the view at
     * (0, 100) is 1000×2000 and the logo's top-left is (400, 600) with size 200×200. The result is
     * 0.4, 0.25, 0.6, 0.35. It does nothing until the view has a size.
     */
    fun updateIdLogoRect(width: Int, height: Int) {
        if (!((width > 0) && (height > 0))) return
        val viewFrame: Rect = this.frameOnScreen
        val left = (idLogoFrameOnScreen.left - viewFrame.left).toFloat()
        val top = (idLogoFrameOnScreen.top - viewFrame.top).toFloat()
        val right = left + idLogoFrameOnScreen.width().toFloat()
        val bottom = top + idLogoFrameOnScreen.height().toFloat()
        val logoRect = RectF(
            left / width.toFloat(),
            top / height.toFloat(),
            right / width.toFloat(),
            bottom / height.toFloat()
        )
        // Only a changed rect triggers updateLayout.
        if (logoRect != this.renderer.idLogoScreenRect) {
            this.renderer.idLogoScreenRect = logoRect
            this.renderer.updateLayout()
        }
    }

    /**
     * Same conversion as updateIdLogoRect, applied to the game logo rect; it feeds
     * gameLogoScreenRect.
     */
    fun updateGameLogoRect(width: Int, height: Int) {
        if (!((width > 0) && (height > 0))) return
        val viewFrame: Rect = this.frameOnScreen
        val left = (gameLogoFrameOnScreen.left - viewFrame.left).toFloat()
        val top = (gameLogoFrameOnScreen.top - viewFrame.top).toFloat()
        val right = left+gameLogoFrameOnScreen.width()
        val bottom = top+gameLogoFrameOnScreen.height()
        val logoRect = RectF(left/width.toFloat(), top/height.toFloat(), right/width.toFloat(), bottom/height.toFloat())
        if (logoRect != this.renderer.gameLogoScreenRect) {
            this.renderer.gameLogoScreenRect = logoRect
            this.renderer.updateLayout()
        }
    }

    /**
     * The fractions depend on the view size, so both rects are recomputed whenever the size
     * changes.
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        this.updateIdLogoRect(width, height)
        this.updateGameLogoRect(width, height)
    }


    /**
     * Each deferred completes at most once; later complete calls return false and change nothing.
     */
    private val videoReadyEvents: CompletableDeferred<Unit> = CompletableDeferred()
    private val animationCompleteEvents: CompletableDeferred<Unit> = CompletableDeferred()

    /**
     * Completes once the first video frame has been latched.
     */
    val videoReady: CompletableDeferred<Unit>
        get() = videoReadyEvents

    val animationComplete: CompletableDeferred<Unit>
        get() = animationCompleteEvents
}
