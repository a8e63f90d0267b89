/*
 * Draws path-based icons by rendering them once per drawable size into a bitmap and then drawing
 * that bitmap each frame. onBoundsChange rescales every path from its intrinsic coordinates to the
 * current bounds. draw then looks for a bitmap for the icon name and bounds size: first in the
 * instance's own field, then in a process-wide map of weak references. It renders a new bitmap
 * only when both miss. Tint, alpha and color filter all act on the single paint that draws the
 * bitmap, so one rendered bitmap serves every tint. IconFactory builds each icon as an ordered
 * list of path and paint pairs, and later pairs paint over earlier ones.
 */
package app.backdrop

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import display.Density
import drawing.PathPainter
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * The name is the cache identity. Two instances with the same name and bounds size reuse whichever
 * bitmap was rendered first, so each distinct set of paths and paints needs its own name. The
 * intrinsic sizes stay as floats and are rounded only when reported.
 */
class PathIconDrawable(private val name: String, private val intrinsicWidth: Float, private val intrinsicHeight: Float,
                       vararg pathEntries: Pair<Path, Paint>) : Drawable() {

    /**
     * Keys on the bounds size in whole pixels. A resize by even one pixel gives a new key and a
     * new bitmap, while a move of the bounds keeps the key.
     */
    data class CacheKey(val name: String, val width: Int, val height: Int)
    /**
     * left and top place the bitmap's origin relative to the bounds' top-left corner. boundsWidth
     * and boundsHeight record the bounds size it was rendered for, which draw compares against the
     * current bounds.
     */
    data class CacheValue(val bitmap: Bitmap, val left: Float, val top: Float, val boundsWidth: Int, val boundsHeight: Int)

    /**
     * Each value is held weakly, so a bitmap survives only while some drawable still holds it in
     * cachedValue. After collection, get() returns null and draw renders again and overwrites the
     * stale entry. Cleared entries stay in the map until their key is rendered again. The map does
     * no locking of its own.
     */
    companion object {
        // Rendered bitmaps, shared by drawables with the same name and size.
        private val cache = HashMap<CacheKey, WeakReference<CacheValue>>()
    }

    /**
     * Reused by every onBoundsChange, since setRectToRect replaces its whole contents.
     */
    private val matrix = Matrix()
    /**
     * Used only to draw the cached bitmap. Alpha and the color filter live here, never on the path
     * paints, which is why the cache key can leave out tint and alpha.
     */
    private val paint = Paint()
    /**
     * Ordered as given to the constructor, and that order is the paint order inside the bitmap.
     */
    private val paths = arrayListOf<PathEntry>()
    /**
     * The color last resolved from tintList, or null when no tint filter is applied.
     */
    private var tint: Int? = null
    private var tintList: ColorStateList? = null
    /**
     * The strong reference that keeps this instance's entry in the weak cache alive. draw compares
     * its recorded size with the current bounds to decide whether a lookup is needed.
     */
    private var cachedValue: CacheValue? = null

    init {
        // Each entry keeps the caller's path untouched and a separate copy that onBoundsChange
        // overwrites. Until the first bounds change, the copy equals the original, unscaled.
        pathEntries.forEach { (path, paint) ->
            paths.add(PathEntry(path, Path(path), paint))
        }
    }

    /**
     * Acts only when the resolved color changes, so repeated state changes with the same color do
     * not rebuild the filter or invalidate.
     */
    private fun applyTint(newTint: Int?) {
        if (tint != newTint) {
            tint = newTint
            // Assigning the colorFilter property goes through the setColorFilter override, which
            // puts the filter on the bitmap paint and invalidates. SRC_IN keeps the bitmap's alpha
            // and replaces its colors with the tint, so every path takes one color while
            // antialiased edges and transparency stay.
            colorFilter = if (tint != null) PorterDuffColorFilter(tint!!, PorterDuff.Mode.SRC_IN) else null
        }
    }

    /**
     * FILL scales x and y independently. For example, intrinsic 8 x 15 into 16 x 30 doubles both
     * axes, while 16 x 15 doubles x only. The target starts at 0,0, so the scaled paths take no
     * account of bounds.left or bounds.top; draw adds them when placing the bitmap.
     */
    override fun onBoundsChange(bounds: Rect) {
        matrix.setRectToRect(RectF(0.0f, 0.0f, intrinsicWidth, intrinsicHeight),
                RectF(0.0f, 0.0f, bounds.width().toFloat(), bounds.height().toFloat()),
                Matrix.ScaleToFit.FILL)

        // Each transform starts from originalPath and writes into entry.path, replacing it.
        // Repeated bounds changes therefore never compound the scaling. Stroke widths live in the
        // paints and are not scaled by the matrix, so strokes keep their pixel width at any bounds
        // size.
        paths.forEach { entry ->
            entry.originalPath.transform(matrix, entry.path)
        }
    }

    override fun getIntrinsicWidth(): Int {
        // Rounds to nearest. For example, 8 times a scale of 2.625 is 21.0, reported as 21, and 15
        // times 2.625 is 39.375, reported as 39.
        return intrinsicWidth.roundToInt()
    }

    override fun getIntrinsicHeight(): Int {
        return intrinsicHeight.roundToInt()
    }

    override fun isStateful(): Boolean {
        // With no tint list, the drawable reports no state dependence, so onStateChange is not
        // relied on for anything else.
        return tintList?.isStateful ?: false
    }

    override fun onStateChange(state: IntArray): Boolean {
        val oldTint = tint
        // Resolves the list against the new state, falling back to its default color. A null list
        // passes null and clears the filter.
        applyTint(tintList?.getColorForState(state, tintList!!.defaultColor))
        // True only when the tint really changed, telling the caller a redraw is needed.
        return tint != oldTint
    }

    override fun draw(canvas: Canvas) {
        // Width and height come from the current Drawable bounds, the same values onBoundsChange
        // scaled the paths to.
        val boundsWidth = bounds.width()
        val boundsHeight = bounds.height()

        // Zero or negative bounds draw nothing and create no bitmap or cache entry.
        if (boundsWidth > 0 && boundsHeight > 0) {
            // The shared map is consulted only when this instance has no bitmap yet or its bitmap
            // was made for another size. An unchanged size draws straight from cachedValue.
            if (cachedValue == null || cachedValue!!.boundsWidth != boundsWidth || cachedValue!!.boundsHeight != boundsHeight) {
                val cacheKey = CacheKey(name, boundsWidth, boundsHeight)
                // get() returns null both when the key was never stored and when its bitmap has
                // been collected. Either case re-renders.
                var cacheValue = cache[cacheKey]?.get()
                if (cacheValue == null) {
                    // This local shadows the Drawable's bounds inside this block. It holds the
                    // union of the scaled path bounds, not the drawable's rectangle.
                    var bounds: RectF? = null
                    var maxStrokeWidth = 0.0f
                    val pathBounds = RectF()
                    paths.forEach { entry ->
                        entry.path.computeBounds(pathBounds, false)
                        // A stroke is centred on the path and reaches half its width outside it.
                        // Any non-FILL style, including fill-and-stroke, counts. One margin, the
                        // widest over all paths, is applied to the whole union.
                        if (entry.paint.style != Paint.Style.FILL) {
                            maxStrokeWidth = Math.max(maxStrokeWidth, entry.paint.strokeWidth * 0.5f)
                        }
                        // Grows the union to cover this path. The first path seeds it with a copy,
                        // so pathBounds can be reused for the next entry.
                        if (bounds != null) {
                            bounds!!.left = Math.min(bounds!!.left, pathBounds.left)
                            bounds!!.top = Math.min(bounds!!.top, pathBounds.top)
                            bounds!!.right = Math.max(bounds!!.right, pathBounds.right)
                            bounds!!.bottom = Math.max(bounds!!.bottom, pathBounds.bottom)
                        } else {
                            bounds = RectF(pathBounds)
                        }
                    }
                    // A negative inset grows the rectangle on every side. For example, strokes of
                    // width 3 give a margin of 1.5.
                    bounds?.inset(-maxStrokeWidth, -maxStrokeWidth)

                    // The bitmap origin is floored and its far edge ceiled, so antialiased partial
                    // pixels are kept. For example, left 1.3 and right 20.6 give origin 1 and
                    // width 21 minus 1, which is 20. With no paths at all, the origin is 0,0 and
                    // the bitmap takes the bounds size.
                    val left = floor(bounds?.left ?: 0.0f)
                    val top = floor(bounds?.top ?: 0.0f)
                    val bitmap = Bitmap.createBitmap(if (bounds != null) (ceil(bounds!!.right) - floor(bounds!!.left)).toInt() else boundsWidth, if (bounds != null) (ceil(bounds!!.bottom) - floor(bounds!!.top)).toInt() else boundsHeight, Bitmap.Config.ARGB_8888)
                    val bitmapCanvas = Canvas(bitmap)
                    // Shifts drawing so the union's top-left lands on bitmap pixel 0,0. Paths can
                    // then extend left of or above the bounds, for example by half a stroke,
                    // without being clipped.
                    bitmapCanvas.translate(-left, -top)
                    // Paths are drawn in list order with their own paints, so later entries cover
                    // earlier ones. Their colors are baked into the bitmap.
                    paths.forEach { entry ->
                        bitmapCanvas.drawPath(entry.path, entry.paint)
                    }
                    cacheValue = CacheValue(bitmap, left, top, boundsWidth, boundsHeight)
                    // Stored weakly. Only cachedValue in this and other instances keeps it
                    // reachable.
                    cache[cacheKey] = WeakReference(cacheValue)
                }
                cachedValue = cacheValue
            }
            // Here bounds is the Drawable's own rectangle again. The stored offset places the
            // bitmap relative to it. For example, bounds.left 10 with a stored left of -2 draws at
            // x 8.
            canvas.drawBitmap(cachedValue!!.bitmap, bounds.left + cachedValue!!.left, bounds.top + cachedValue!!.top, paint)
        }
    }

    override fun setAlpha(a: Int) {
        // Changes only the paint that draws the bitmap, so it fades the whole icon evenly and does
        // not affect the cached bitmap.
        paint.alpha = a
    }

    override fun getAlpha(): Int {
        return paint.alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
        // Asks the callback for a redraw. The filter needs no new bitmap because it is applied
        // while drawing the cached one.
        invalidateSelf()
    }

    override fun setTintList(tint: ColorStateList?) {
        // Skips work when the same list instance, or an equal one, is set again.
        if (tintList != tint) {
            tintList = tint
            // Resolves at once against the drawable's current state, so the tint shows without
            // waiting for a state change.
            applyTint(tintList?.getColorForState(this.state, tintList!!.defaultColor))
        }
    }

    override fun getOpacity(): Int {
        // Always reports translucent, because icon bitmaps keep transparent pixels around and
        // between shapes.
        return PixelFormat.TRANSLUCENT
    }

    override fun getColorFilter(): ColorFilter? {
        return paint.colorFilter
    }

    /**
     * Pairs the unscaled source path with its scaled working copy and the paint used for both.
     */
    class PathEntry(val originalPath: Path, val path: Path, val paint: Paint)

    /**
     * Every factory sets the intrinsic size as a multiple of Density.scale and passes ordered path
     * and paint pairs. A pair returned by PathPainter.withColor fits the vararg because it is a
     * Pair of Path and Paint.
     */
    object IconFactory {

        /**
         * The intrinsic size is 8 by 15 times the scale. The stroke width, also in scaled units,
         * is unaffected by later bounds scaling.
         */
        fun createArrow(context: Context): PathIconDrawable {
            val density = Density.scale
            val width = 8 * density
            val height = 15 * density
            val path = Path()
            a_2.c(path, 1, 1)
            a_2.b(path, 6.25f, 7.5f)
            a_2.b(path, 1, 14)
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * Density.scale
            // The arrow is drawn with a stroke only, so the bitmap is widened by half the stroke
            // width on each side beyond the path.
            return PathIconDrawable("Arrow", width, height,
                    PathPainter.withColor(context, R.color.text_blue, paint, path, paint))
        }

        /**
         * A square 44-unit icon stroked at 3 times the scale, so the bitmap margin is 1.5 times
         * the scale.
         */
        fun createBackArrow(context: Context): PathIconDrawable {
            val size = 44 * Density.scale
            val path = Path()
            a_2.c(path, 26, 12.08f)
            a_2.b(path, 18, 22)
            a_2.b(path, 26, 31.92f)
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 3 * Density.scale
            return PathIconDrawable("BackArrow", size, size,
                    PathPainter.withColor(context, R.color.white, paint, path, paint))
        }

        /**
         * The path is filled, not stroked, so its bitmap adds no stroke margin. close() ends the
         * subpath before it is passed on.
         */
        fun createClose(context: Context): PathIconDrawable {
            val size = 24 * Density.scale
            val path = Path()
            a_2.c(path, 19, 6.41)
            a_2.t(path, -1.41, -1.41)
            a_2.t(path, -5.59, 5.59)
            a_2.t(path, -5.59, -5.59)
            a_2.t(path, -1.41, 1.41)
            a_2.t(path, 5.59, 5.59)
            a_2.t(path, -5.59, 5.59)
            a_2.t(path, 1.41, 1.41)
            a_2.t(path, 5.59, -5.59)
            a_2.t(path, 5.59, 5.59)
            a_2.t(path, 1.41, -1.41)
            a_2.t(path, -5.59, -5.59)
            path.close()
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            return PathIconDrawable("Close", size, size,
                    PathPainter.withColor(context, R.color.material_grey, paint, path, paint))
        }

        /**
         * Same size as the profile-selector variant but a different name, so each keeps its own
         * cache entries.
         */
        fun createCross(context: Context): PathIconDrawable {
            val density = Density.scale
            val width = 43 * density
            val height = 44 * density
            val path = Path()
            a_2.c(path, 14, 14)
            a_2.t(path, 15, 16)
            a_2.v(path, -15, 0)
            a_2.t(path, 15, -16)
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 3 * Density.scale
            return PathIconDrawable("Cross", width, height,
                    PathPainter.withColor(context, R.color.white, paint, path, paint))
        }

        /**
         * Its own name keeps it from sharing a bitmap with createCross, whose path, color and size
         * differ in part.
         */
        fun createCrossProfileSelector(context: Context): PathIconDrawable {
            val density = Density.scale
            val width = 43 * density
            val height = 44 * density
            val path = Path()
            a_2.c(path, 15, 15)
            a_2.t(path, 13, 14)
            a_2.v(path, -13, 0)
            a_2.t(path, 13, -14)
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 3 * Density.scale
            return PathIconDrawable("CrossProfileSelector", width, height,
                    PathPainter.withColor(context, R.color.gray40, paint, path, paint))
        }

        /**
         * Built from many subpaths in one path, all stroked 6 times the scale wide with one paint.
         */
        fun createCameraViewfinder(context: Context): PathIconDrawable {
            val size = 200 * Density.scale
            val path = Path()
            a_2.c(path, 20, 3)
            a_2.b(path, 8, 3)
            a_2.d(path, 3, 3, 3, 8)
            a_2.b(path, 3, 20)
            a_2.c(path, 3, 180)
            a_2.b(path, 3, 192)
            a_2.d(path, 3, 197, 8, 197)
            a_2.b(path, 20, 197)
            a_2.c(path, 180, 197)
            a_2.b(path, 192, 197)
            a_2.d(path, 197, 197, 197, 192)
            a_2.b(path, 197, 180)
            a_2.c(path, 197, 20)
            a_2.b(path, 197, 8)
            a_2.d(path, 197, 3, 192, 3)
            a_2.b(path, 180, 3)
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 6 * Density.scale
            return PathIconDrawable("CameraViewfinder", size, size,
                    PathPainter.withColor(context, R.color.white, paint, path, paint))
        }

        /**
         * The oval coordinates are multiplied by the scale explicitly, so the circle spans the
         * full 38-unit intrinsic square. Colors are set on the paints directly rather than through
         * PathPainter.
         */
        fun createCheckmarkCircle(context: Context): PathIconDrawable {
            val size = 38 * Density.scale
            val circlePath = Path()
            val density = Density.scale
            circlePath.addOval(RectF(0.0f * density, 0.0f * density, density * 38.0f, density * 38.0f), Path.Direction.CCW)
            val circlePaint = Paint()
            circlePaint.isAntiAlias = true
            circlePaint.color = context.getColor(R.color.accent_green)
            circlePaint.style = Paint.Style.FILL
            val circle = Pair(circlePath, circlePaint)
            val checkPath = Path()
            a_2.c(checkPath, 10, 19.122305f)
            a_2.b(checkPath, 16.517258f, 25.639563f)
            a_2.b(checkPath, 29.350254f, 13)
            a_2.C(checkPath)
            val checkPaint = Paint()
            checkPaint.isAntiAlias = true
            checkPaint.color = context.getColor(R.color.white)
            checkPaint.style = Paint.Style.STROKE
            checkPaint.strokeWidth = Density.scale * 3.0f
            // The circle comes first, so the stroked check is painted on top of it.
            return PathIconDrawable("CheckmarkCircle", size, size,
                    circle,
                    Pair(checkPath, checkPaint))
        }

        /**
         * Three layers are drawn in order: a white disc, a green disc inset by 2.4 units, then the
         * check. The 2.4-unit white ring is what stays visible around the green.
         */
        fun createCheckmarkCircleBorder(context: Context): PathIconDrawable {
            val size = 24 * Density.scale
            val borderPath = Path()
            val outer = Density.scale * 24.0f
            borderPath.addOval(RectF(0.0f, 0.0f, outer, outer), Path.Direction.CCW)
            val borderPaint = Paint()
            borderPaint.isAntiAlias = true
            borderPaint.color = context.getColor(R.color.white)
            borderPaint.style = Paint.Style.FILL
            val border = Pair(borderPath, borderPaint)
            val circlePath = Path()
            val density = Density.scale
            // Inset 2.4 from each edge of the 24-unit square. That gives a diameter of 21.6 minus
            // 2.4, which is 19.2 units, about 80 percent of the outer circle.
            circlePath.addOval(RectF(2.4f * density, 2.4f * density, density * 21.6f, density * 21.6f), Path.Direction.CCW)
            val circlePaint = Paint()
            circlePaint.isAntiAlias = true
            circlePaint.color = context.getColor(R.color.accent_green)
            circlePaint.style = Paint.Style.FILL
            val circle = Pair(circlePath, circlePaint)
            val checkPath = Path()
            a_2.c(checkPath, 7.4526f, 12.0618f)
            a_2.t(checkPath, 3.2929f, 3.2929f)
            a_2.t(checkPath, 6.484f, -6.3863f)
            a_2.C(checkPath)
            val checkPaint = Paint()
            checkPaint.isAntiAlias = true
            checkPaint.color = context.getColor(R.color.white)
            checkPaint.style = Paint.Style.STROKE
            checkPaint.strokeWidth = Density.scale * 2.0f
            // The stroked check sets the bitmap margin to half its 2-unit stroke. The filled discs
            // add none.
            return PathIconDrawable("CheckmarkCircleBorder", size, size,
                    border,
                    circle,
                    Pair(checkPath, checkPaint))
        }

        /**
         * A filled disc with a white two-stroke plus drawn over it, both passed as direct pairs
         * with colors set on the paints.
         */
        fun createAddFriendsPlusSign(context: Context): PathIconDrawable {
            val size = 23 * Density.scale
            val circlePath = Path()
            val diameter = Density.scale * 23.0f
            circlePath.addOval(RectF(0.0f, 0.0f, diameter, diameter), Path.Direction.CCW)
            val circlePaint = Paint()
            circlePaint.isAntiAlias = true
            circlePaint.color = context.getColor(R.color.text_blue)
            circlePaint.style = Paint.Style.FILL
            val circle = Pair(circlePath, circlePaint)
            val plusPath = Path()
            a_2.c(plusPath, 5, 11.5f)
            a_2.t(plusPath, 13, 0)
            a_2.c(plusPath, 11.5f, 5)
            a_2.t(plusPath, 0, 13)
            a_2.C(plusPath)
            val plusPaint = Paint()
            plusPaint.isAntiAlias = true
            plusPaint.color = context.getColor(R.color.white)
            plusPaint.style = Paint.Style.STROKE
            plusPaint.strokeWidth = Density.scale * 2.0f
            return PathIconDrawable("AddFriendsPlusSign", size, size,
                    circle,
                    Pair(plusPath, plusPaint))
        }

        /**
         * One filled, closed path on a 17-unit square with its color set on the paint directly.
         */
        fun createCancelUploadIcon(context: Context): PathIconDrawable {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.color = context.getColor(R.color.white)
            val size = Density.scale * 17.0f
            val path = Path()
            a_2.c(path, 14.3778612, 0)
            a_2.b(path, 16.4991807, 2.12132121)
            a_2.b(path, 10.371, 8.249)
            a_2.b(path, 16.4991807, 14.3778169)
            a_2.b(path, 14.3778638, 16.4991407)
            a_2.b(path, 8.249, 10.371)
            a_2.b(path, 2.12134948, 16.4991407)
            a_2.b(path, 2.99999974e-05, 14.3778195)
            a_2.b(path, 6.128, 8.249)
            a_2.b(path, 0, 2.12132381)
            a_2.b(path, 2.12131688, 2.64854805e-12)
            a_2.b(path, 8.249, 6.128)
            a_2.b(path, 14.3778612, 0)
            path.close()
            a_2.C(path)
            return PathIconDrawable("CancelUploadIcon", size, size,
                    Pair(path, paint))
        }

        /**
         * The list order fill, edge, outline sets the layering, with the outline painted last. The
         * widest stroke here, 3 times the scale, sets a margin of 1.5 times the scale around the
         * union of all three paths.
         */
        fun createInfoDialogTriangle(context: Context): PathIconDrawable {
            val density = Density.scale
            val width = 15 * density
            val height = 28 * density
            val fillPath = Path()
            a_2.c(fillPath, 0, -1)
            a_2.t(fillPath, 13, 13)
            a_2.t(fillPath, 0, 2)
            a_2.t(fillPath, -13, 13)
            a_2.C(fillPath)
            val fillPaint = Paint()
            fillPaint.isAntiAlias = true
            fillPaint.style = Paint.Style.FILL
            val fill = PathPainter.withColor(context, R.color.white, fillPaint, fillPath, fillPaint)
            val edgePath = Path()
            a_2.c(edgePath, 12.7f, 13.7f)
            a_2.t(edgePath, -14, 14)
            a_2.C(edgePath)
            val edgePaint = Paint()
            edgePaint.isAntiAlias = true
            edgePaint.style = Paint.Style.STROKE
            // Round caps reach half the stroke width past each end, and that is covered by the
            // same half-width margin in draw.
            edgePaint.strokeCap = Paint.Cap.ROUND
            edgePaint.strokeWidth = 3 * Density.scale
            val edge = PathPainter.withColor(context, R.color.gray91, edgePaint, edgePath, edgePaint)
            val outlinePath = Path()
            a_2.c(outlinePath, 1, 0)
            a_2.t(outlinePath, 12, 12)
            a_2.D(outlinePath, 2, 2, 0, 4)
            a_2.t(outlinePath, -12, 12)
            a_2.C(outlinePath)
            val outlinePaint = Paint()
            outlinePaint.isAntiAlias = true
            outlinePaint.style = Paint.Style.STROKE
            outlinePaint.strokeCap = Paint.Cap.ROUND
            outlinePaint.strokeWidth = 2 * Density.scale
            val outline = PathPainter.withColor(context, R.color.black, outlinePaint, outlinePath, outlinePaint)
            return PathIconDrawable("InfoDialogTriangle", width, height,
                    fill,
                    edge,
                    outline)
        }

        /**
         * The top-pointing variant has swapped width and height and only the fill and outline
         * layers. Its name keeps its cache separate from the side variant.
         */
        fun createInfoDialogTriangleTop(context: Context): PathIconDrawable {
            val density = Density.scale
            val width = 28 * density
            val height = 15 * density
            val fillPath = Path()
            a_2.c(fillPath, -1, 15)
            a_2.t(fillPath, 13, -13)
            a_2.t(fillPath, 4, 0)
            a_2.t(fillPath, 13, 13)
            a_2.C(fillPath)
            val fillPaint = Paint()
            fillPaint.isAntiAlias = true
            fillPaint.style = Paint.Style.FILL
            val fill = PathPainter.withColor(context, R.color.white, fillPaint, fillPath, fillPaint)
            val outlinePath = Path()
            a_2.c(outlinePath, 0, 14)
            a_2.t(outlinePath, 12, -12)
            a_2.D(outlinePath, 2, -2, 4, 0)
            a_2.t(outlinePath, 12, 12)
            a_2.C(outlinePath)
            val outlinePaint = Paint()
            outlinePaint.isAntiAlias = true
            outlinePaint.style = Paint.Style.STROKE
            outlinePaint.strokeCap = Paint.Cap.ROUND
            outlinePaint.strokeWidth = 2 * Density.scale
            val outline = PathPainter.withColor(context, R.color.black, outlinePaint, outlinePath, outlinePaint)
            return PathIconDrawable("InfoDialogTriangleTop", width, height,
                    fill,
                    outline)
        }

        /**
         * Two closed subpaths in one path, filled with a single paint. The drawable name passed
         * here, not the function name, is what the cache keys on.
         */
        fun createInfoButton(context: Context): PathIconDrawable {
            val size = 36 * Density.scale
            val path = Path()
            a_2.c(path, 16, 10)
            a_2.t(path, 4, 0)
            a_2.t(path, 0, 4)
            a_2.t(path, -4, 0)
            path.close()
            a_2.c(path, 16, 16)
            a_2.t(path, 4, 0)
            a_2.t(path, 0, 11)
            a_2.t(path, -4, 0)
            path.close()
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            return PathIconDrawable("InfoButtonI", size, size,
                    PathPainter.withColor(context, R.color.gray40, paint, path, paint))
        }

        /**
         * Two pairs are drawn in order, so the white mark covers the pink disc. The mark is built
         * from two closed subpaths in one path.
         */
        fun createExclamationMark(context: Context): PathIconDrawable {
            val size = 18 * Density.scale
            val circlePath = Path()
            circlePath.addOval(RectF(0.0f, 0.0f, 18.0f, 18.0f), Path.Direction.CCW)
            a_2.C(circlePath)
            val circlePaint = Paint()
            circlePaint.isAntiAlias = true
            circlePaint.style = Paint.Style.FILL
            val circle = PathPainter.withColor(context, R.color.indicator_pink, circlePaint, circlePath, circlePaint)
            val markPath = Path()
            a_2.c(markPath, 8.1f, 14)
            a_2.m(markPath, 1.8f)
            a_2.t(markPath, 0, -2)
            a_2.m(markPath, -1.8f)
            markPath.close()
            a_2.c(markPath, 8.15f, 10.8f)
            a_2.t(markPath, -0.25f, -6.8f)
            a_2.m(markPath, 2.2f)
            a_2.t(markPath, -0.25f, 6.8f)
            markPath.close()
            a_2.C(markPath)
            val markPaint = Paint()
            markPaint.isAntiAlias = true
            markPaint.style = Paint.Style.FILL
            val mark = PathPainter.withColor(context, R.color.white, markPaint, markPath, markPaint)
            return PathIconDrawable("ExclamationMark", size, size,
                    circle,
                    mark)
        }

        /**
         * All subpaths share one path and are filled together. Any inner subpath may show as a
         * hole or as filled, depending on the path's default fill type and direction.
         */
        fun createPhotoCamera(context: Context): PathIconDrawable {
            val size = 24 * Density.scale
            val path = Path()
            a_2.c(path, 14.12, 4)
            a_2.b(path, 15.95, 6)
            a_2.b(path, 20, 6)
            a_2.b(path, 20, 18)
            a_2.b(path, 4, 18)
            a_2.b(path, 4, 6)
            a_2.b(path, 8.05, 6)
            a_2.b(path, 9.88, 4)
            a_2.b(path, 14.12, 4)
            a_2.c(path, 15, 2)
            a_2.b(path, 9, 2)
            a_2.b(path, 7.17, 4)
            a_2.b(path, 4, 4)
            a_2.a(path, 2.9, 4, 2, 4.9, 2, 6)
            a_2.b(path, 2, 18)
            a_2.a(path, 2, 19.1, 2.9, 20, 4, 20)
            a_2.b(path, 20, 20)
            a_2.a(path, 21.1, 20, 22, 19.1, 22, 18)
            a_2.b(path, 22, 6)
            a_2.a(path, 22, 4.9, 21.1, 4, 20, 4)
            a_2.b(path, 16.83, 4)
            a_2.b(path, 15, 2)
            path.close()
            a_2.c(path, 12, 9)
            a_2.a(path, 13.65, 9, 15, 10.35, 15, 12)
            a_2.a(path, 15, 13.65, 13.65, 15, 12, 15)
            a_2.a(path, 10.35, 15, 9, 13.65, 9, 12)
            a_2.a(path, 9, 10.35, 10.35, 9, 12, 9)
            a_2.c(path, 12, 7)
            a_2.a(path, 9.24, 7, 7, 9.24, 7, 12)
            a_2.a(path, 7, 14.76, 9.24, 17, 12, 17)
            a_2.a(path, 14.76, 17, 17, 14.76, 17, 12)
            a_2.a(path, 17, 9.24, 14.76, 7, 12, 7)
            path.close()
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            return PathIconDrawable("PhotoCamera", size, size,
                    PathPainter.withColor(context, R.color.material_grey, paint, path, paint))
        }

        /**
         * Three closed subpaths in one path, filled with a single paint color.
         */
        fun createCollections(context: Context): PathIconDrawable {
            val size = 24 * Density.scale
            val path = Path()
            a_2.c(path, 20, 4)
            a_2.b(path, 20, 16)
            a_2.b(path, 8, 16)
            a_2.b(path, 8, 4)
            a_2.b(path, 20, 4)
            a_2.c(path, 20, 2)
            a_2.b(path, 8, 2)
            a_2.a(path, 6.9, 2, 6, 2.9, 6, 4)
            a_2.b(path, 6, 16)
            a_2.a(path, 6, 17.1, 6.9, 18, 8, 18)
            a_2.b(path, 20, 18)
            a_2.a(path, 21.1, 18, 22, 17.1, 22, 16)
            a_2.b(path, 22, 4)
            a_2.a(path, 22, 2.9, 21.1, 2, 20, 2)
            path.close()
            a_2.c(path, 11.5, 11.67)
            a_2.b(path, 13.19, 13.93)
            a_2.b(path, 15.67, 10.83)
            a_2.b(path, 19, 15)
            a_2.b(path, 9, 15)
            a_2.b(path, 11.5, 11.67)
            path.close()
            a_2.c(path, 2, 6)
            a_2.b(path, 2, 20)
            a_2.a(path, 2, 21.1, 2.9, 22, 4, 22)
            a_2.b(path, 18, 22)
            a_2.b(path, 18, 20)
            a_2.b(path, 4, 20)
            a_2.b(path, 4, 6)
            a_2.b(path, 2, 6)
            path.close()
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            return PathIconDrawable("Collections", size, size,
                    PathPainter.withColor(context, R.color.material_grey, paint, path, paint))
        }

        /**
         * Every coordinate is multiplied by the scale explicitly before being handed on. One white
         * paint object serves both the outline and the pupil pairs.
         */
        fun createEyeIcon(context: Context): PathIconDrawable {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.color = context.getColor(R.color.white)
            val density = Density.scale
            val width = 50 * density
            val height = 26 * density
            val path = Path()
            a_2.c(path, Density.scale * 49.745f, Density.scale * 12.3329f)
            a_2.a(path, Density.scale * 49.632f, Density.scale * 12.2068f, Density.scale * 46.9291f,
                    Density.scale * 9.2097f, Density.scale * 42.5389f, Density.scale * 6.1772f)
            a_2.a(path, Density.scale * 37.3712f, Density.scale * 2.6076f, Density.scale * 31.2297f,
                    Density.scale * 0.0f, Density.scale * 25.0f, Density.scale * 0.0f)
            a_2.a(path, Density.scale * 18.7694f, Density.scale * 0.0f, Density.scale * 12.6279f,
                    Density.scale * 2.6083f, Density.scale * 7.4611f, Density.scale * 6.1772f)
            a_2.a(path, Density.scale * 3.0708f, Density.scale * 9.2097f, Density.scale * 0.3679f,
                    Density.scale * 12.2068f, Density.scale * 0.255f, Density.scale * 12.3329f)
            a_2.a(path, Density.scale * -0.085f, Density.scale * 12.7126f, Density.scale * -0.085f,
                    Density.scale * 13.2873f, Density.scale * 0.255f, Density.scale * 13.6671f)
            a_2.a(path, Density.scale * 0.3679f, Density.scale * 13.7932f, Density.scale * 3.0708f,
                    Density.scale * 16.7902f, Density.scale * 7.4611f, Density.scale * 19.8228f)
            a_2.a(path, Density.scale * 11.4711f, Density.scale * 22.5927f, Density.scale * 17.6795f,
                    Density.scale * 25.8831f, Density.scale * 24.6372f, Density.scale * 25.9948f)
            a_2.a(path, Density.scale * 24.8919f, Density.scale * 26.0018f, Density.scale * 25.1079f,
                    Density.scale * 26.0018f, Density.scale * 25.3628f, Density.scale * 25.9948f)
            a_2.a(path, Density.scale * 32.3205f, Density.scale * 25.8831f, Density.scale * 38.5289f,
                    Density.scale * 22.5927f, Density.scale * 42.5389f, Density.scale * 19.8228f)
            a_2.a(path, Density.scale * 46.9291f, Density.scale * 16.7903f, Density.scale * 49.6321f,
                    Density.scale * 13.7932f, Density.scale * 49.745f, Density.scale * 13.6671f)
            a_2.a(path, Density.scale * 50.085f, Density.scale * 13.2873f, Density.scale * 50.085f,
                    Density.scale * 12.7126f, Density.scale * 49.745f, Density.scale * 12.3329f)
            path.close()
            a_2.c(path, Density.scale * 36.0f, Density.scale * 13.0f)
            a_2.a(path, Density.scale * 36.0f, Density.scale * 19.0611f, Density.scale * 31.0691f,
                    Density.scale * 24.0f, Density.scale * 25.0f, Density.scale * 24.0f)
            a_2.a(path, Density.scale * 18.9399f, Density.scale * 24.0f, Density.scale * 14.0f,
                    Density.scale * 19.0701f, Density.scale * 14.0f, Density.scale * 13.0f)
            a_2.a(path, Density.scale * 14.0f, Density.scale * 6.9389f, Density.scale * 18.9308f,
                    Density.scale * 2.0f, Density.scale * 25.0f, Density.scale * 2.0f)
            a_2.a(path, Density.scale * 31.0602f, Density.scale * 2.0f, Density.scale * 36.0f,
                    Density.scale * 6.9299f, Density.scale * 36.0f, Density.scale * 13.0f)
            path.close()
            a_2.c(path, Density.scale * 2.384f, Density.scale * 12.9996f)
            a_2.a(path, Density.scale * 3.4063f, Density.scale * 11.9687f, Density.scale * 5.6029f,
                    Density.scale * 9.8915f, Density.scale * 8.5978f, Density.scale * 7.8228f)
            a_2.a(path, Density.scale * 10.4978f, Density.scale * 6.5104f, Density.scale * 12.9164f,
                    Density.scale * 5.074f, Density.scale * 15.6713f, Density.scale * 3.956f)
            a_2.a(path, Density.scale * 10.7725f, Density.scale * 9.0076f, Density.scale * 10.7791f,
                    Density.scale * 16.9989f, Density.scale * 15.6709f, Density.scale * 22.0437f)
            a_2.a(path, Density.scale * 12.9327f, Density.scale * 20.9324f, Density.scale * 10.5285f,
                    Density.scale * 19.5076f, Density.scale * 8.6385f, Density.scale * 18.2053f)
            a_2.a(path, Density.scale * 5.6304f, Density.scale * 16.1326f, Density.scale * 3.4131f,
                    Density.scale * 14.0366f, Density.scale * 2.384f, Density.scale * 12.9996f)
            path.close()
            a_2.c(path, Density.scale * 41.4022f, Density.scale * 18.1772f)
            a_2.a(path, Density.scale * 39.5022f, Density.scale * 19.4895f, Density.scale * 37.0837f,
                    Density.scale * 20.9258f, Density.scale * 34.3289f, Density.scale * 22.0439f)
            a_2.a(path, Density.scale * 39.2275f, Density.scale * 16.9923f, Density.scale * 39.2209f,
                    Density.scale * 9.0011f, Density.scale * 34.3292f, Density.scale * 3.9563f)
            a_2.a(path, Density.scale * 37.0674f, Density.scale * 5.0675f, Density.scale * 39.4716f,
                    Density.scale * 6.4923f, Density.scale * 41.3615f, Density.scale * 7.7946f)
            a_2.a(path, Density.scale * 44.3695f, Density.scale * 9.8674f, Density.scale * 46.5869f,
                    Density.scale * 11.9633f, Density.scale * 47.616f, Density.scale * 13.0003f)
            a_2.a(path, Density.scale * 46.5938f, Density.scale * 14.0314f, Density.scale * 44.3971f,
                    Density.scale * 16.1085f, Density.scale * 41.4022f, Density.scale * 18.1772f)
            path.close()
            // The outline pair holds several closed subpaths in one path. The pupil follows as a
            // second pair that shares the same paint.
            val outline = Pair(path, paint)
            val pupilPath = Path()
            a_2.c(pupilPath, Density.scale * 20.0f, Density.scale * 12.9999f)
            a_2.a(pupilPath, Density.scale * 20.0f, Density.scale * 15.7569f, Density.scale * 22.243f,
                    Density.scale * 17.9999f, Density.scale * 25.0f, Density.scale * 17.9999f)
            a_2.a(pupilPath, Density.scale * 27.757f, Density.scale * 17.9999f, Density.scale * 30.0f,
                    Density.scale * 15.7569f, Density.scale * 30.0f, Density.scale * 12.9999f)
            a_2.a(pupilPath, Density.scale * 30.0f, Density.scale * 10.2429f, Density.scale * 27.757f,
                    Density.scale * 7.99995f, Density.scale * 25.0f, Density.scale * 7.99995f)
            a_2.a(pupilPath, Density.scale * 22.243f, Density.scale * 7.99995f, Density.scale * 20.0f,
                    Density.scale * 10.2429f, Density.scale * 20.0f, Density.scale * 12.9999f)
            pupilPath.close()
            a_2.c(pupilPath, Density.scale * 28.0f, Density.scale * 12.9999f)
            a_2.a(pupilPath, Density.scale * 28.0f, Density.scale * 14.6541f, Density.scale * 26.6542f,
                    Density.scale * 15.9999f, Density.scale * 25.0f, Density.scale * 15.9999f)
            a_2.a(pupilPath, Density.scale * 23.3458f, Density.scale * 15.9999f, Density.scale * 22.0f,
                    Density.scale * 14.6541f, Density.scale * 22.0f, Density.scale * 12.9999f)
            a_2.a(pupilPath, Density.scale * 22.0f, Density.scale * 11.3457f, Density.scale * 23.3458f,
                    Density.scale * 9.99995f, Density.scale * 25.0f, Density.scale * 9.99995f)
            a_2.a(pupilPath, Density.scale * 26.6542f, Density.scale * 9.99995f, Density.scale * 28.0f,
                    Density.scale * 11.3457f, Density.scale * 28.0f, Density.scale * 12.9999f)
            pupilPath.close()
            return PathIconDrawable("EyeIcon", width, height,
                    outline,
                    Pair(pupilPath, paint))
        }

        /**
         * A stroke-only path made of several open subpaths, drawn on a 20 by 19 unit intrinsic
         * rectangle.
         */
        fun createExternalLink(context: Context): PathIconDrawable {
            val density = Density.scale
            val width = 20 * density
            val height = 19 * density
            val path = Path()
            a_2.c(path, 18, 9)
            a_2.t(path, 0, 6)
            a_2.D(path, 0, 3, -3, 3)
            a_2.t(path, -11, 0)
            a_2.D(path, -3, 0, -3, -3)
            a_2.t(path, 0, -9)
            a_2.D(path, 0, -3, 3, -3)
            a_2.t(path, 7, 0)
            a_2.c(path, 19, 1.5f)
            a_2.t(path, -8, 8)
            a_2.c(path, 14, 1.5f)
            a_2.t(path, 5, 0)
            a_2.t(path, 0, 5)
            a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * Density.scale
            return PathIconDrawable("ExternalLink", width, height,
                    PathPainter.withColor(context, R.color.text_blue, paint, path, paint))
        }

    }
}
