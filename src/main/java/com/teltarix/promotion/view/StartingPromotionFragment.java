/*
 * Shows a promotion image in a dimmed, borderless dialog and reports the user's choice through
 * StartingPromotionDialogListener. onCreateDialog builds the dialog from a layout, onCreateView
 * sets up the window and starts the image download, and onResume sizes the window to the display.
 * An orientation change inflates, sizes and loads a fresh layout. The close button, the check
 * button, the back key and a tap on the loaded image each dismiss the dialog. The listener is
 * called from these handlers without a null check, so it must be set before the dialog is shown.
 * The promotion is written to the saved state as JSON under "promotionData" and read back when the
 * fragment is recreated.
 */
package com.teltarix.promotion.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.teltarix.KGResult;
import com.teltarix.Logger;
import com.teltarix.R;
import com.teltarix.manager.AsyncTaskManager;
import com.teltarix.promotion.KGPromotionData;
import com.teltarix.promotion.StartingPromotionManager;
import com.teltarix.ui.CustomProgressDialog;
import com.teltarix.ui.DialogManager;
import com.teltarix.ui.ImageDownloader;
import com.teltarix.util.DisplayUtil;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class StartingPromotionFragment extends DialogFragment {

    private static final String TAG = "StartingPromotionFragment";

    private ImageView promotionImageView;
    private ImageView progressView;

    private StartingPromotionDialogListener callbackListener;

    private KGPromotionData promotion;

    private View checkView;
    private View closeView;
    private ImageView checkImageView;
    private Animation anim;

    /**
     * Holds the promotion's link once a tap has succeeded and the link is not empty.
     */
    private String clickLink = null;

    /**
     * -1 means no orientation has been recorded yet, which makes the next configuration change
     * rebuild the layout.
     */
    private int preOrientation = -1;
    /**
     * Worked out again on every image tap: true when the apply type is CLICK, which makes the tap
     * show a progress dialog and call promotion.apply() in the background.
     */
    private boolean applyClick = false;

    public interface StartingPromotionDialogListener {
        void onImageLinkClicked(String linkUrl);

        void onCheckClicked();

        void onDismiss();
    }

    /**
     * Inflates a new layout on every call and points every view field at it, so after a rotation
     * the fields refer only to the newest layout. The image gets no click listener here;
     * downloadImage adds one only after the image has loaded.
     */
    private View getLayoutView() {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.zinny_sdk_promotion_start_popup, null);
        promotionImageView = (ImageView)dialogView.findViewById(R.id.zinny_sdk_promotion_start_popup_image);

        closeView = dialogView.findViewById(R.id.zinny_sdk_promotion_start_popup_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.onDismiss();
                StartingPromotionFragment.this.dismiss();
            }
        });


        checkView = dialogView.findViewById(R.id.zinny_sdk_promotion_start_popup_check);
        checkImageView = (ImageView)dialogView.findViewById(R.id.zinny_sdk_promotion_start_popup_check_image);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkImageView.setImageResource(R.drawable.popup_promotion_btn_checked);
                callbackListener.onCheckClicked();
                StartingPromotionFragment.this.dismiss();
            }
        });

        progressView = (ImageView)dialogView.findViewById(R.id.zinny_sdk_promotion_start_popup_progress);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zinny_sdk_rotate);
        return dialogView;
    }

    /**
     * Chooses the portrait or landscape URL from the current orientation. The spinner starts
     * turning when loading starts and is hidden when loading completes. On failure or cancel the
     * spinner keeps turning and the image never becomes tappable.
     */
    private void downloadImage() {

        String imgPath = DisplayUtil.isScreenPortrait(getActivity()) ? promotion.getPortraitImageUrl() : promotion.getLandscapeImageUrl();

        ImageDownloader.displayImage(imgPath, promotionImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String canonicalUrl, View view) {
                Logger.d(TAG, "onLoadingStarted: " + canonicalUrl);
                progressView.startAnimation(anim);

            }

            @Override
            public void onLoadingFailed(String canonicalUrl, View view, FailReason failReason) {
                Logger.e(TAG, "onLoadingFailed: " + canonicalUrl);
            }

            @Override
            public void onLoadingComplete(String canonicalUrl, View view, Bitmap loadedImage) {
                Logger.d(TAG, "onLoadingComplete");
                progressView.setVisibility(View.GONE);
                progressView.clearAnimation();
                // Tapping is enabled only here, so handleClick can run only for an image that has
                // finished loading.
                promotionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String canonicalUrl, View view) {
                Logger.d(TAG, "onLoadingCancelled");
            }
        });
    }

    /**
     * CLICK-type promotions are applied on a background task behind a progress dialog; other types
     * go straight to a success result. On success, a non-empty link goes to onImageLinkClicked and
     * an empty one to onDismiss, and then the dialog closes. On failure, an error message is
     * looked up from the result code, and the dialog stays open so the user can tap again.
     */
    private void handleClick() {
        if (promotion == null) {
            return;
        }

        applyClick = promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.CLICK;
        Logger.d(TAG, "handleClick: " + applyClick);

        final CustomProgressDialog progress = new CustomProgressDialog(getActivity());

        AsyncTaskManager.execute(new AsyncTask<Object, Integer, KGResult<Void>>() {
            @Override
            protected void onPreExecute() {
                if (applyClick) {
                    progress.show();
                }
            }

            @Override
            protected KGResult<Void> doInBackground(Object... objects) {
                return applyClick ? promotion.apply() : KGResult.getSuccessResult();
            }

            @Override
            protected void onPostExecute(KGResult<Void> result) {
                if (applyClick) {
                    progress.dismiss();
                }
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(promotion.getLinkUrl())) {
                        clickLink = promotion.getLinkUrl();
                        callbackListener.onImageLinkClicked(clickLink);
                    } else {
                        callbackListener.onDismiss();
                    }
                    StartingPromotionFragment.this.dismiss();
                } else {
                    String message = StartingPromotionManager.getErrorMessage(getActivity(), result.getCode());
                    DialogManager.showErrorDialog(getActivity(), message, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing until a dialog exists. The listener is optional on this path.
     */
    private void dismissDialog() {
        if (getDialog() != null) {
            if (callbackListener != null) {
                callbackListener.onDismiss();
            }
            dismiss();
        }
    }

    /**
     * Fits the window to the image's aspect ratio plus the bottom bar, keeping the side margin on
     * every edge. For example, in portrait with a display 1080 wide, a margin of 40, an image
     * dimension of 600×800 and a bar of 100, the width is 1000 and the height is 1000*800/600+100
     * = 1433, capped at the display height minus 80. Multiplying before dividing keeps the integer
     * result accurate.
     */
    private void calculateViewSize() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int displayWidth = DisplayUtil.getDisplayWidth(getActivity());
        int displayHeight = DisplayUtil.getDisplayHeight(getActivity());
        int sideMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_side_margin);
        int bottomHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.sdk_starting_promotion_bottom_bar_height);
        if (DisplayUtil.isScreenPortrait(getActivity())) {
            int fullWidth = displayWidth - (sideMargin * 2);
            int imageWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_port_image_width);
            int imageHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_port_image_height);

            int fullHeight = (fullWidth * imageHeight / imageWidth) + bottomHeight;

            params.width = fullWidth;
            params.height = Math.min(fullHeight, displayHeight - (sideMargin * 2));
        } else {
            // Landscape fixes the height and derives the width from the image area, which excludes
            // the bottom bar, then caps the width at the display width minus both margins.
            int fullHeight = displayHeight - (sideMargin * 2);
            int imageWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_land_image_width);
            int imageHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_starting_promotion_land_image_height);


            int fullWidth = ((fullHeight - bottomHeight) * imageWidth / imageHeight);

            params.height = fullHeight;
            params.width = Math.min(fullWidth, displayWidth - (sideMargin * 2));
        }

        getDialog().getWindow().setAttributes(params);
    }

    /**
     * The promotion goes into a field, not into the fragment arguments, so a recreated fragment
     * starts with null and relies on onCreateView to restore it from the saved state.
     */
    public static StartingPromotionFragment newInstance(KGPromotionData promotion) {
        StartingPromotionFragment dialog = new StartingPromotionFragment();
        dialog.promotion = promotion;
        return dialog;
    }

    public void setCallbackListener(StartingPromotionDialogListener callback) {
        callbackListener = callback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds when no orientation has been recorded or the orientation has changed: the new
        // layout is sized and its image is requested before it becomes the dialog content.
        if (preOrientation < 0 || newConfig.orientation != preOrientation) {
            View dialogView = getLayoutView();
            calculateViewSize();
            downloadImage();
            getDialog().setContentView(dialogView);
        }
        preOrientation = newConfig.orientation;
        Logger.d(TAG, "onConfigurationChanged!! : " + newConfig.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getLayoutView();
        // Reset so that the first configuration change after the dialog is built always rebuilds
        // the layout.
        preOrientation = -1;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing promotion is restored from the saved JSON. If parsing fails, the dialog is
        // dismissed and the method returns at once. If there is no saved data, the dialog is
        // dismissed but setup carries on.
        if (promotion == null) {
            if (savedInstanceState != null) {
                String jsonString = savedInstanceState.getString("promotionData", null);
                if (jsonString != null) {
                    try {
                        JSONObject json = (JSONObject)JSONValue.parse(jsonString);
                        promotion = new KGPromotionData(json);
                    } catch (Exception e) {
                        dismissDialog();
                        return super.onCreateView(inflater, container, savedInstanceState);
                    }
                } else {
                    dismissDialog();
                }
            } else {
                dismissDialog();
            }
        }

        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // SHOW-type promotions are applied as soon as the dialog appears, with a null
                    // argument to apply.
                    if (promotion.getApplyType() == KGPromotionData.KGPromotionApplyType.SHOW) {
                        promotion.apply(null);
                    }
                }
            });
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Reacting only to the key release handles each back press once. Returning
                    // true consumes the key, so only this handler closes the dialog.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                        callbackListener.onDismiss();
                        StartingPromotionFragment.this.dismiss();
                        return true;
                    }

                    return false;
                }
            });
        }

        // The dialog's content comes from onCreateDialog; this call only starts loading the image
        // into it.
        downloadImage();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Sizing is repeated on each resume, which works out the window size from the current
        // display size.
        if (getDialog() != null) {
            calculateViewSize();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreateView.
        outState.putString("promotionData", promotion.toJSONString());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            // Dims the screen behind the dialog almost fully.
            params.dimAmount = 0.88f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }
}
