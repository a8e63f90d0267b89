/*
 * Lets the user pan and zoom a picture behind a fixed hole overlay, then cuts the part inside the
 * hole out as a 512×512 bitmap. The picture named by the back stack entry's URI is decoded on a
 * background thread and handed to the main thread, which records its size in imageRect.
 * updateCropMatrix then fits the picture so it covers the hole, storing the result in imageMatrix,
 * savedMatrix, initialScale and cropRect. Touch input goes through the gesture detectors, after
 * which savedMatrix is clamped so the picture keeps covering the hole. On confirm the shown matrix
 * maps the hole back into picture pixels, and that region is cut, scaled, drawn over a gray
 * background and handed to every entry of keyListeners; BackStackEntry carries the URI across
 * parcels.
 */
package com.sellerex.id.ui.customprofileimage

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.savedstate.backStackEntry

import com.android.billingclient.api.LandscapeLayoutCheck
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable

import drawing.PathPainter

import app.backdrop.PathIconDrawable

import app.ui.util.MainThreadUtil
import app.ui.util.RootAttachListener
import app.ui.util.setInsetUpdater
import app.ui.util.setPaddingInsetUpdater

import dialogs.CollapsingHeadFragment
import dialogs.NavigationFragment
import dialogs.NoneHeaderFragment
import dialogs.NoneNavigationFragment

import io.sentry.android.ndk.a_2

import analytics.Analytics

import display.Density

import kotlin.math.floor
import kotlin.math.roundToInt

class ProfileImageCropFragment : CollapsingHeadFragment() {
  companion object {
    const val initialIndex = 0

    /**
     * Fits the picture so it fully covers the hole, stretching the target along the axis where the
     * picture is relatively longer. Example: a 2000×1000 image (ratio 2) and a 300×300 hole take
     * the horizontal branch, so scaledImageWidth = 300 × 2 = 600 and the delta is (600 − 300) / 2
     * = 150. The target runs from hole.left − 150 to hole.right + 150 and matches the hole
     * vertically, and CENTER scaling gives a scale of 0.3. Does nothing until imageRect is set.
     */
    fun updateCropMatrix(f: ProfileImageCropFragment) {
      f.imageRect?.let { imageRect ->
        val imageRatio = imageRect.width() / imageRect.height()
        val holeRatio = f.hole.width.toFloat() / f.hole.height

        val targetRect = if (imageRatio < holeRatio) {
          // Extend vertically to fill hole
          val scaledImageHeight = (maxOf(f.hole.width, f.hole.height) / imageRatio)
          val deltaScaledImageHeight = (scaledImageHeight - f.hole.height) / 2f
          RectF(
            f.hole.left.toFloat(),
            f.hole.top.toFloat() - deltaScaledImageHeight,
            f.hole.right.toFloat(),
            f.hole.bottom.toFloat() + deltaScaledImageHeight
          )
        } else {
          // Extend horizontally to fill hole
          val scaledImageWidth = (maxOf(f.hole.width, f.hole.height) * imageRatio)
          val deltaScaledImageWidth = (scaledImageWidth - f.hole.width) / 2f
          RectF(
            f.hole.left.toFloat() - deltaScaledImageWidth,
            f.hole.top.toFloat(),
            f.hole.right.toFloat() + deltaScaledImageWidth,
            f.hole.bottom.toFloat()
          )
        }

        f.imageMatrix.setRectToRect(
          imageRect,
          targetRect,
          Matrix.ScaleToFit.CENTER
        )

        // Update initialScale
        val imageMatrixValues = FloatArray(9)
        f.imageMatrix.getValues(imageMatrixValues)
        // The fit scale is kept as the baseline zoom; only MSCALE_X is read because setRectToRect
        // with CENTER scales both axes equally.
        f.initialScale = imageMatrixValues[Matrix.MSCALE_X]

        // Save matrix
        f.savedMatrix.set(f.imageMatrix)
        // The ImageView gets savedMatrix itself, and the touch handler later updates that same
        // object.
        f.imageImage.imageMatrix = f.savedMatrix

        // Update crop rect
        f.cropRect = targetRect
      }
    }
  }

  /**
   * Returning false keeps this screen headerless, and every call also records an analytics event.
   */
  override fun shouldShowHeader(): Boolean {
    Analytics.trackEvent(SupercellId.sharedServices.tracker, "Profile Picture Crop", "click")
    return false
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_profile_image_crop, container, false)
  }

  /**
   * These lookups run findViewById on each access, so they are only valid while the view exists.
   */
  private val hole: View
    get() = requireView().findViewById(R.id.hole)

  private val titleText: TextView
    get() = requireView().findViewById(R.id.title)

  private val cancelButton: Button
    get() = requireView().findViewById(R.id.cancel_button)

  private val buttonContainer: LinearLayoutCompat
    get() = requireView().findViewById(R.id.button_container)

  private val confirmButton: Button
    get() = requireView().findViewById(R.id.confirm_button)

  private val cropView: ConstraintLayout
    get() = requireView().findViewById(R.id.crop_view)

  private val imageImage: ImageView
    get() = requireView().findViewById(R.id.crop_image)

  /**
   * imageRect stays null until the picture has loaded, and both the crop matrix update and the
   * touch clamping skip their work while it is null.
   */
  var imageRect: RectF? = null
  var cropRect: RectF? = null
  var initialScale: Float? = null
  var savedMatrix = Matrix()
  var imageMatrix = Matrix()

  /**
   * Built lazily on the first touch, since context is only needed once the view exists; both
   * listeners receive this fragment.
   */
  private val scaleDetector by lazy { ScaleGestureDetector(context, CropScaleGestureListener(this)) }
  private val gestureDetector by lazy { GestureDetector(context, CropGestureListener(this)) }

  @SuppressLint("ClickableViewAccessibility")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without a BackStackEntry of this type there is no URI to load, so none of the handlers below
    // are installed.
    val ourEntry = this.backStackEntry as BackStackEntry? ?: return

    // Handle touch input
    cropView.setOnTouchListener { _, event ->
      scaleDetector.onTouchEvent(event)
      gestureDetector.onTouchEvent(event)

      imageRect?.let { imageRect ->
        // Reset to cropped matrix before making additional changes
        imageMatrix.set(savedMatrix)

        // Get image matrix values and place them in an array
        val imageMatrixValues = FloatArray(9)
        // The checks below all read these values as they were before any correction; each
        // correction is applied to the matrix with postTranslate.
        imageMatrix.getValues(imageMatrixValues)

        // Ensure image does not extend beyond the vertical axis
        if (imageMatrixValues[Matrix.MTRANS_X] > hole.x) {
          // Example: with hole.x = 16 and MTRANS_X = 30, the matrix is shifted by −14 so the
          // picture's left edge lines up with the hole's left edge.
          imageMatrix.postTranslate(-(imageMatrixValues[Matrix.MTRANS_X] - hole.x), 0f)
        }

        // Ensure image does not extend beyond the horizontal axis
        if (imageMatrixValues[Matrix.MTRANS_Y] > hole.y) {
          imageMatrix.postTranslate(0f, -(imageMatrixValues[Matrix.MTRANS_Y] - hole.y))
        }

        // Ensure image does not retract beyond the vertical axis
        if (imageMatrixValues[Matrix.MTRANS_X] + imageMatrixValues[Matrix.MSCALE_X] * imageRect.width() < hole.x + hole.width) {
          // The picture's right edge is MTRANS_X plus its scaled width; if that falls short of the
          // hole's right edge, the picture is shifted right by the gap. The same scale is used for
          // height, assuming uniform scaling.
          imageMatrix.postTranslate(hole.x + hole.width -
            (imageMatrixValues[Matrix.MTRANS_X] + imageMatrixValues[Matrix.MSCALE_X] * imageRect.width()), 0f)
        }

        // Ensure image does not retract beyond the horizontal axis
        if (imageMatrixValues[Matrix.MTRANS_Y] + imageMatrixValues[Matrix.MSCALE_X] * imageRect.height() < hole.y + hole.height) {
          imageMatrix.postTranslate(0f, hole.y + hole.height -
            (imageMatrixValues[Matrix.MTRANS_Y] + imageMatrixValues[Matrix.MSCALE_X] * imageRect.height()))
        }

        // The clamped result becomes the new baseline that the next touch event starts from.
        savedMatrix.set(imageMatrix)
        imageImage.imageMatrix = savedMatrix
      }

      true
    }

    // Make visual updates
    val holeSize = 1024 * Density.factor
    // Square outline with a circle traced inside it
    val holePath = Path()
    a_2.c(holePath, 1024, 0)
    a_2.b(holePath, 1024, 1024)
    a_2.b(holePath, 512, 1024)
    a_2.b(holePath, 512, 1024)
    a_2.a(holePath, 794.77, 1024, 1024, 794.77, 1024, 512)
    a_2.a(holePath, 1024, 229.23, 794.77, 0, 512, 0)
    a_2.a(holePath, 229.23, 0, 0, 229.23, 0, 512)
    a_2.a(holePath, 0, 794.77, 229.23, 1024, 512, 1024)
    a_2.b(holePath, 0, 1024)
    a_2.b(holePath, 0, 0)
    a_2.b(holePath, 1024, 0)
    holePath.close()
    a_2.C(holePath)
    val holePaint = Paint()
    holePaint.isAntiAlias = true
    holePaint.style = Paint.Style.FILL
    hole.background = PathIconDrawable("Hole", holeSize, holeSize,
      PathPainter.withColor(requireContext(), R.color.blackTranslucent60, holePaint, holePath, holePaint)
    )
    // MATRIX scale type is required for the ImageView to honour imageMatrix instead of its own
    // fitting.
    imageImage.scaleType = ImageView.ScaleType.MATRIX
    // The fit is recomputed on every relayout of the hole, for example after the inset listener
    // below changes its margins.
    hole.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
      // Update matrix
      updateCropMatrix(this)
    }

    // Load selected image
    AsyncTask.execute {
      val extension = ourEntry.uri.lastPathSegment
      // Any failure to open or decode the stream yields null, which closes the screen on the main
      // thread.
      val drawable = try {
        requireContext().contentResolver.openInputStream(ourEntry.uri)?.use { stream ->
          Drawable.createFromStream(stream, extension)
        }
      } catch (e: Exception) {
        null
      }

      // Notify main thread about result
      MainThreadUtil.runOnMain {
        if (view == null) {
          // The screen is already gone, so there is nothing to update
        } else if (drawable == null) {
          // Close the screen if the image could not be loaded
          a_2.l(this)?.popBackOrDismiss()
        } else {
          // Update image rect with drawable's dimensions
          imageRect = RectF(
            0f,
            0f,
            drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat()
          )

          // Update the matrix now if the hole is already laid out
          if (hole.isLaidOut) {
            // If the hole was laid out before the picture arrived, the layout listener has already
            // run with a null imageRect, so the fit must be applied here.
            updateCropMatrix(this)
          }

          imageImage.setImageDrawable(drawable)
        }
      }
    }

    // Handle Cancel button
    cancelButton.setOnClickListener {
      Analytics.trackEvent(SupercellId.sharedServices.tracker, "Profile Picture Crop", "click")
      a_2.l(this)?.popBackOrDismiss()
    }

    // Handle Confirm button
    confirmButton.setOnClickListener {
      Analytics.trackEvent(SupercellId.sharedServices.tracker, "Profile Picture Crop", "click")

      // Get the current source bitmap from the crop image view
      val srcBitmap = imageImage.drawable?.let { drawable ->
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight

        if (drawable is BitmapDrawable && width == drawable.intrinsicWidth && height == drawable.intrinsicHeight) {
          drawable.bitmap
        } else {
          // Create a new bitmap and paint our drawable into it
          if (drawable is BitmapDrawable) {
            Bitmap.createScaledBitmap(drawable.bitmap, width, height, true)
          } else {
            // A drawable without a bitmap is rendered into a new ARGB_8888 bitmap at its intrinsic
            // size. Its current bounds are saved first and restored afterwards so the ImageView
            // keeps drawing it where it was.
            val srcBounds = drawable.bounds
            val srcX = srcBounds.left
            val srcY = srcBounds.top
            val srcWidth = srcBounds.right
            val srcHeight = srcBounds.bottom
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
            drawable.setBounds(srcX, srcY, srcWidth, srcHeight)

            bitmap
          }
        }
      }?.let { bitmap -> bitmap.copy(bitmap.config, false) } // Work on an immutable copy of the bitmap

      // These are copied into locals because the mutable properties cannot be smart cast to
      // non-null.
      val imageRect = imageRect // Smart cast
      val cropRect = cropRect // Smart cast
      val destBitmap = if (imageRect != null && cropRect != null && srcBitmap != null) {
        // This is a series of floating point rects that will contain the image position
        // data transformation
        val srcRect = RectF(imageRect)
        // This maps the picture's own rectangle into screen coordinates using the matrix the user
        // last settled on.
        imageImage.imageMatrix.mapRect(srcRect)
        val cropRect = RectF(cropRect)
        val cropPoints = floatArrayOf(cropRect.width() * -0.5f, cropRect.height() * -0.5f)
        val cropSize = floatArrayOf(cropRect.width() * 0.5f, cropRect.height() * 0.5f)

        // Make the mapped image rect relative to the hole's center
        srcRect.offset(-(hole.left + (hole.right - hole.left) * 0.5f),
          -(hole.top + (hole.bottom - hole.top) * 0.5f))

        // Make cropRect centered on the origin
        cropRect.offset(-(hole.left + (hole.right - hole.left) * 0.5f),
          -(hole.top + (hole.bottom - hole.top) * 0.5f))

        // Get transform from the first rect to the second rect
        val rectTransform = Matrix()
        // Maps the centered crop rectangle onto the on-screen picture rectangle, so points around
        // the hole's center can be expressed in the picture's frame.
        rectTransform.setRectToRect(cropRect, srcRect, Matrix.ScaleToFit.CENTER)

        // Map the crop rect corner into the image coordinate space
        rectTransform.mapPoints(cropPoints)

        // Map the opposite corner as well
        rectTransform.mapPoints(cropSize)

        // Find a scale that maps the pixel range to the floating point range of the image
        val pixelRatio = minOf(
          srcBitmap.width / (cropSize[0] - cropPoints[0]),
          srcBitmap.height / (cropSize[1] - cropPoints[1])
        )

        // Update the crop points using our pixel ratio
        val finalCropPointX = (hole.width * -0.5f - cropPoints[0]) * pixelRatio
        // Both start coordinates are scaled into bitmap pixels by pixelRatio and then floored,
        // with negative values clamped to 0.
        val finalCropPointY = (hole.width * -0.5f - cropPoints[1]) * pixelRatio

        // Create the cropped image
        val startX = maxOf(0, floor(finalCropPointX).roundToInt())
        val startY = maxOf(0, floor(finalCropPointY).roundToInt())
        // The cut region is square, with its side taken from the hole's width converted to bitmap
        // pixels.
        val croppedBitmap = Bitmap.createBitmap(srcBitmap, startX, startY,
          floor(hole.width * pixelRatio).roundToInt(),
          floor(hole.width * pixelRatio).roundToInt()
        )
        // Whatever the source size, the result is always 512×512 pixels.
        val scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, 512, 512, true)
        // The output is filled with a solid gray before the scaled crop is drawn over it, so
        // transparent areas of the picture come out gray.
        val outputBitmap = Bitmap.createBitmap(scaledBitmap.width, scaledBitmap.height, scaledBitmap.config)


        // put background default color
        outputBitmap.eraseColor(requireContext().getColor(R.color.gray91))

        val canvas = Canvas(outputBitmap)
        canvas.drawBitmap(scaledBitmap, 0f, 0f, null)

        // The intermediate bitmaps are released; only outputBitmap is passed on.
        croppedBitmap.recycle()
        scaledBitmap.recycle()
        outputBitmap
      } else null

      // If the picture or its rectangles are missing, confirming does nothing and the screen stays
      // open.
      if (destBitmap != null) {
        a_2.l(this)?.let { mainActivity ->
          // Notify all listeners of the output bitmap
          for (listener in mainActivity.keyListeners) {
            // Every listener receives the same bitmap instance.
            listener.key.onImageCropped(destBitmap)
          }
        }

        // Close the crop fragment
        a_2.l(this)?.popBackOrDismiss()
      }
    }

    // Update the layout when insets change
    titleText.setPaddingInsetUpdater(1, R.id.body, false)
    // Title and button container take padding from the insets, and the hole takes margins in the
    // listener below.
    buttonContainer.setPaddingInsetUpdater(2, R.id.body, false)
    hole.setInsetUpdater(object : RootAttachListener() { override fun onInsetsChanged(insets: android.graphics.Rect) {
      // Apply insets to the hole margins
      (hole.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
        layoutParams.bottomMargin = (Density.factor * 64).roundToInt() + insets.bottom
        // Top and bottom margins are 64 density-scaled units plus the inset; for example, a factor
        // of 2.5 and a top inset of 60 give 160 + 60 = 220 pixels. Left and right margins are 16
        // units and ignore the insets.
        layoutParams.topMargin = (64 * Density.factor).roundToInt() + insets.top
        layoutParams.leftMargin = (Density.factor * 16).roundToInt()
        layoutParams.rightMargin = (16 * Density.factor).roundToInt()
      }
    } })
  }

  /**
   * Describes this screen on the back stack; the URI is the only state it carries through a
   * parcel.
   */
  class BackStackEntry(
    val uri: Uri
  ) : BackStack.Entry(), KParcelable {
    override val fragmentClass = ProfileImageCropFragment::class.java
    override val isModal = true
    val keepHistory = true

    override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> =
      NoneNavigationFragment::class.java

    override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
      NoneHeaderFragment::class.java

    /**
     * Both size callbacks return 0 for every input.
     */
    override fun computeWidth(mainActivity: MainActivity, parentWidth: Int, parentHeight: Int, toolbarMaxWidth: Int): Int = 0
    override fun computeHeight(mainActivity: MainActivity, parentWidth: Int, parentHeight: Int, toolbarMaxWidth: Int): Int = 0

    override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
      // The result is true only when both calls return false.
      return !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") && !a_2.k(mainActivity)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
      // Only the URI is written, which matches createFromParcel reading exactly one Uri back in
      // the same order.
      Uri.writeToParcel(dest, uri)
    }

    companion object {
      @JvmField
      @Suppress("unused")
      val CREATOR = object : Parcelable.Creator<BackStackEntry> {
        override fun createFromParcel(source: Parcel): BackStackEntry {
          // Rebuilds the entry from the single Uri that writeToParcel stored.
          return BackStackEntry(Uri.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<ProfileImageCropFragment.BackStackEntry?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
}
