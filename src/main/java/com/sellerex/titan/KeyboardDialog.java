/*
 * Full-screen transparent dialog holding a single-line text field and an overlay button above the
 * game, with static fields carrying settings between the game and whichever dialog is open. Text,
 * filters and IME options set before the dialog exists are kept as pending values and applied in
 * onCreate; the constructor registers the instance as activeDialog and onStop clears it. Touches
 * on the layout are forwarded to the game view, and getKeyboardSize measures the keyboard from the
 * visible window frame.
 */
package com.sellerex.titan;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

import ui.AssetLocation;
import app.ui.webview.KeyboardEditText;

public class KeyboardDialog extends Dialog {
    public static String pendingText;
    public static InputFilter[] pendingFilters;
    public static int pendingImeOptions;
    public static KeyboardDialog activeDialog;
    /**
     * Shared scratch rectangle that getKeyboardSize refills on each call instead of allocating a
     * new one.
     */
    public static final Rect visibleFrame = new Rect();
    public final GameApp game;
    public final KeyboardEditText inputView;
    public final Button overlayButton;
    public final AssetLocation rootLayout;
    public final int screenWidth;
    public Typeface typeface;

    static {
        AtomicInteger nextId = new AtomicInteger(1);
    }

    public KeyboardDialog(GameApp gameApp) {
        super(gameApp, R.style.KeyboardDialog);
        this.game = gameApp;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.inputView = new KeyboardEditText(gameApp);
        this.overlayButton = new Button(gameApp);
        this.rootLayout = new AssetLocation(gameApp);
        Point size = new Point();
        gameApp.getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        activeDialog = this;
    }

    /**
     * Rounds to the nearest pixel using the system density; for example 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, which truncates to 5.
     */
    public static int dpToPx(int dp) {
        GameApp.getInstance().getResources();
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns 0 unless the keyboard is shown and a dialog is open; otherwise it is the given
     * height minus the visible frame height plus the field's own height, clamped at 0. For example
     * 1920 minus a 1100-pixel visible frame plus a 100-pixel field gives 920.
     */
    public static float getKeyboardSize(int heightToSubtract) {
        float fHeightOfContainer = 0.0f;
        if (VirtualKeyboardHandler.keyboardShown && activeDialog != null && activeDialog.inputView != null) {
            Rect visibleRect = visibleFrame;
            activeDialog.inputView.getWindowVisibleDisplayFrame(visibleRect);
            int containerHeight = activeDialog.inputView.getHeight();
            fHeightOfContainer = (heightToSubtract - (visibleRect.bottom - visibleRect.top)) + containerHeight;
            if (fHeightOfContainer < 0.0f) {
                fHeightOfContainer = 0.0f;
            }
        }
        return fHeightOfContainer;
    }

    /**
     * Stored as well as applied, so a dialog created later gets the same options in onCreate.
     */
    public static void setImeOptions(int options) {
        pendingImeOptions = options;
        if (activeDialog != null && activeDialog.inputView != null) {
            activeDialog.inputView.setImeOptions(options);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.typeface = this.inputView.getTypeface();
        this.inputView.setFocusable(true);
        this.inputView.setInputType(65537);
        this.inputView.setSingleLine();
        this.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Rewrites the event to raw screen coordinates so the game view receives the touch
                // at its screen position.
                motionEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
                return KeyboardDialog.this.game.getView().dispatchTouchEvent(motionEvent);
            }
        });
        this.overlayButton.setId(View.generateViewId());
        this.overlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View state) {
                KeyboardDialog.this.game.runOnView(new OverlayClickAction());
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        this.rootLayout.addView(this.overlayButton);
        this.rootLayout.addView(this.inputView);
        this.rootLayout.setFitsSystemWindows(true);
        setContentView(this.rootLayout, lp);
        // Pending text and filters are applied once and cleared, while pendingImeOptions is kept
        // for later dialogs.
        if (pendingText != null) {
            this.inputView.setText(pendingText);
            pendingText = null;
        }
        if (pendingFilters != null) {
            this.inputView.setFilters(pendingFilters);
            pendingFilters = null;
        }
        this.inputView.setImeOptions(pendingImeOptions);
        updateUIFlags();
    }

    @Override
    public final void onStop() {
        // Clearing activeDialog makes getKeyboardSize return 0 and setImeOptions only store its
        // value until the next dialog is created.
        super.onStop();
        pendingText = null;
        activeDialog = null;
    }

    public void updateUIFlags() {
        Window window = getWindow();
        window.clearFlags(2);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, -1);
        window.setFlags(134217728, 134217728);
        window.setFlags(67108864, 67108864);
        window.setFlags(1024, 1024);
    }
}
