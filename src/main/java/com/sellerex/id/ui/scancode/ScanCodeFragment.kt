/*
 * Shows a full-screen camera view that scans one QR code at a time and opens a public profile from
 * the code's "p" query parameter. onViewCreated arms the BarcodeView with scanCallback, and
 * onResume decides between asking for camera permission, showing a rationale or denied dialog, and
 * starting the camera. cameraStarted, hasRequestedCamera and permissionRequestPending carry state
 * between onResume, the permission launcher callback and onPause. The nested entry and navigation
 * fragment fit the screen into the app's back stack with only an animated back button.
 */
package com.sellerex.id.ui.scancode

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

import dialogs.CollapsingHeadFragment
import dialogs.ConfirmationDialog
import dialogs.NavigationFragment
import dialogs.NoneHeaderFragment

import interpolators.Interpolators

import io.sentry.android.ndk.a_2

import app.ui.util.ViewExtensions
import app.util.CommonUtils

class ScanCodeFragment : CollapsingHeadFragment() {

  /**
   * Back stack entry for this modal, cacheable screen; it holds no data, so writeToParcel writes
   * nothing and CREATOR rebuilds a fresh entry from an empty parcel.
   */
  class BackStackEntry : BackStack.Entry() {
    override val isModal: Boolean = true
    override val isCacheable: Boolean = true
    override val fragmentClass: Class<out CollapsingHeadFragment> = ScanCodeFragment::class.java
    override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
      // True only when both LandscapeLayoutCheck.c and a_2.k return false for this activity.
      return !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") && !a_2.k(mainActivity)
    }

    override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
      return ScanCodeNavigationFragment::class.java
    }

    override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> {
      return NoneHeaderFragment::class.java
    }

    /**
     * Returns 0 whatever the head, navigation and sheet sizes are; computeHeight below does the
     * same.
     */
    override fun computeWidth(mainActivity: MainActivity, headWidth: Int, navigationWidth: Int, sheetWidth: Int): Int {
      return 0
    }

    override fun computeHeight(mainActivity: MainActivity, headHeight: Int, navigationHeight: Int, sheetHeight: Int): Int {
      return 0
    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object CREATOR : Parcelable.Creator<BackStackEntry> {
      override fun createFromParcel(parcel: Parcel): BackStackEntry {
        return BackStackEntry()
      }

      override fun newArray(size: Int): Array<BackStackEntry?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Navigation bar for the scanner whose only animated view is the back button.
   */
  class ScanCodeNavigationFragment : NavigationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
      return inflater.inflate(R.layout.fragment_scan_code_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      // Assigned before super.onViewCreated so the list is already in place when the base class
      // code runs; listOfNotNull leaves it empty if the layout has no back button.
      animatedViews = listOfNotNull(backButton)
      super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Looked up on every access, so it is null whenever the fragment has no view.
     */
    override val backButton: View?
      get() = view?.findViewById(R.id.navigation_back_button)

    override fun applyEnterAnimation(view: View, animation: CollapsingHeadFragment.EnterAnimation, animated: Boolean) {
      super.applyEnterAnimation(view, animation, animated)

      // Scales the back button in once laid out; the horizontal scale comes from locale_mirror_flip
      backButton?.let { backButton ->
        backButton.scaleX = 0.0f
        backButton.scaleY = 0.0f
        // The final scaleX is whatever integer the resource holds, while scaleY always ends at 1,
        // so only the horizontal axis follows the locale.
        val targetScale = backButton.resources.getInteger(R.integer.locale_mirror_flip).toFloat()
        ViewExtensions.afterLaidOut(backButton) {
          // Layout may finish after the fragment has been removed, so the animation starts only
          // while it is still added.
          if (isAdded) {
            backButton.animate()
                .scaleX(targetScale)
                .scaleY(1.0f)
                .setStartDelay(300L)
                .setDuration(300L)
                .setInterpolator(Interpolators.EASE_IN_OUT)
                .start()
          }
        }
      }
    }
  }

  companion object {
    /**
     * Shown when the camera permission is refused without a rationale; OK opens the system
     * settings page for this package and onConfirm leaves the scanner.
     */
    fun showCameraDeniedDialog(mainActivity: MainActivity) {
      val builder = ConfirmationDialog.Builder(
          "account_scan_code_camera_denied_heading_v1",
          "account_scan_code_camera_denied_ok",
          "account_scan_code_camera_denied_cancel"
      )
      builder.subtitle = "account_scan_code_camera_denied_description"
      // The app's label fills the "game" placeholder in both the title and the text.
      builder.titleStringPair = Pair("game", mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
      builder.textStringPair = Pair("game", mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
      val dialog = builder.build().also { dialog ->
        dialog.onOkClick = {
          SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click")
          // Opens the app's system settings page
          val intent = Intent()
          intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
          intent.data = Uri.fromParts("package", mainActivity.packageName, null)
          mainActivity.startActivity(intent)
        }
        // Tracks the same event as OK, then pops the scanner off the back stack or dismisses it.
        dialog.onConfirm = {
          SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Denied Dialog", "click")
          mainActivity.popBackOrDismiss()
        }
      }
      mainActivity.showDialog(dialog, "popupDialog")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_scan_code, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Decoding is limited to QR codes; decodeSingle delivers at most one result per call, so
    // scanCallback must re-arm it after a failed scan.
    requireView().findViewById<BarcodeView>(R.id.camera_view).decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
    requireView().findViewById<BarcodeView>(R.id.camera_view)?.decodeSingle(scanCallback)
  }

  // region Camera
  private var cameraStarted = false

  /**
   * Plain fields, not saved in the bundle, so a recreated fragment asks for the permission again
   * on its first resume.
   */
  private var hasRequestedCamera = false
  private var permissionRequestPending = false

  override fun onResume() {
    super.onResume()

    context?.also { context ->
      if (CommonUtils.hasFeatureWithCameraPermission(context, PackageManager.FEATURE_CAMERA)) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

          // Only the first resume without the permission asks directly, either through the
          // rationale dialog or the system prompt.
          if (!hasRequestedCamera) {
            hasRequestedCamera = true

            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
              a_2.l(this)?.let { activity ->
                showCameraRationaleDialog(activity)
              }
            } else {
              // Set before launching so that resumes occurring while the system prompt is open
              // skip the dialogs. The launcher callback clears it; a result delivered before the
              // fragment resumes leaves the dialog to onResume.
              permissionRequestPending = true
              permissionLauncher.launch(Manifest.permission.CAMERA)
            }
          } else if (!permissionRequestPending) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
              a_2.l(this)?.let { activity ->
                showCameraRationaleDialog(activity)
              }
            } else {
              a_2.l(this)?.let { activity ->
                showCameraDeniedDialog(activity)
              }
            }
          }
        } else if (!cameraStarted) {
          // Permission already granted, so the camera starts once, and again after each pause.
          cameraStarted = true
          requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
        }
      } else {
        a_2.l(this)?.let { activity ->
          activity.showErrorMessage("generic") {
            a_2.l(this)?.popBackOrDismiss()
          }
        }
      }
    }
  }

  /**
   * Registered as a field initializer so it exists before the fragment is created, as the Activity
   * Result API requires.
   */
  private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted ->
    permissionRequestPending = false

    if (permissionGranted) {
      if (!cameraStarted) {
        cameraStarted = true
        requireView().findViewById<BarcodeView>(R.id.camera_view).resume()
      }
    } else if (isResumed) {
      if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
        a_2.l(this)?.let { activity ->
          showCameraRationaleDialog(activity)
        }
      } else {
        a_2.l(this)?.let { activity ->
          showCameraDeniedDialog(activity)
        }
      }
    }
  }

  /**
   * OK sends the system permission request straight through the launcher, whose callback then
   * starts the camera or shows a dialog again; onConfirm leaves the scanner.
   */
  fun showCameraRationaleDialog(mainActivity: MainActivity) {
    val builder = ConfirmationDialog.Builder(
        "account_scan_code_camera_rationale_heading",
        "account_scan_code_camera_rationale_ok",
        "account_scan_code_camera_rationale_cancel"
    )
    builder.subtitle = "account_scan_code_camera_rationale_description"
    builder.titleStringPair = Pair("game", mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
    builder.textStringPair = Pair("game", mainActivity.applicationInfo.loadLabel(mainActivity.packageManager).toString())
    val dialog = builder.build().also { dialog ->
      dialog.onOkClick = {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click")
        permissionLauncher.launch(Manifest.permission.CAMERA)
      }
      dialog.onConfirm = {
        SupercellId.sharedServices.analytics.trackEvent("Scan Code - Camera Rationale Dialog", "click")
        mainActivity.popBackOrDismiss()
      }
    }
    mainActivity.showDialog(dialog, "popupDialog")
  }

  /**
   * Stops the camera only if it was started and clears the flag, so the next onResume starts it
   * again.
   */
  override fun onPause() {
    if (cameraStarted) {
      cameraStarted = false
      requireView().findViewById<BarcodeView>(R.id.camera_view).pause()
    }

    super.onPause()
  }

  /**
   * Reads the scanned text as a URL and takes its "p" query value as the public id; text whose
   * query has p=ABC opens the profile for ABC.
   */
  private val scanCallback = object : BarcodeCallback {
    override fun barcodeResult(result: BarcodeResult) {
      val rawData = result.result.text
      val sanitizer = UrlQuerySanitizer(rawData)
      val publicId = sanitizer.getValue("p")
      if (publicId != null) {
        // The raw scanned text is passed along with the id; the other arguments are left empty or
        // fixed.
        a_2.l(this@ScanCodeFragment)?.pushEntry(
            PublicProfileFragment.BackStackEntry(publicId, null, null, ProfileImage.Empty, null, false, rawData, true), null
        )
      } else {
        // Text without a "p" parameter shows the scan_code error instead of navigating.
        a_2.l(this@ScanCodeFragment)?.let { activity ->
          activity.showErrorMessage("scan_code") {
            // Here this is the callback itself, so closing the error re-arms a single decode;
            // nothing happens if the view is gone.
            view?.findViewById<BarcodeView>(R.id.camera_view)?.decodeSingle(this)
          }
        }
      }
    }

    // Candidate points seen during scanning are ignored.
    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
  }
  // endregion
}
