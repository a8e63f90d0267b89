/*
 * Builds the box's view from its title, message and click listener, records the layout on the box
 * and puts it at the bottom of a CoordinatorLayout that fills the window. The coordinator is added
 * over the activity's existing content rather than replacing it. Because it creates and attaches
 * views, it has to run on the UI thread.
 */
package com.sellerex.titan;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Shows an info box at the bottom of the game window: title over message, in its own coordinator
 * layout. A click goes to the box's listener. ScInfoBoxRemover takes it away again.
 */
public final class ScInfoBoxShowTask implements Runnable {
    public final ScInfoBox box;
    public final GameApp app;

    public ScInfoBoxShowTask(ScInfoBox box, GameApp app) {
        this.box = box;
        this.app = app;
    }

    @Override
    public void run() {
        LinearLayout layout = new LinearLayout(app);
        // Every box shown gets the same id, ScInfoBox.viewId.
        layout.setId(ScInfoBox.viewId);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xE0202020);
        // 12 density units converted with KeyboardDialog.dpToPx, used as the padding on all four
        // sides.
        int padding = KeyboardDialog.dpToPx(12);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(app);
        title.setText(box.title);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView message = new TextView(app);
        message.setText(box.message);
        message.setTextColor(Color.WHITE);
        layout.addView(title);
        layout.addView(message);
        layout.setOnClickListener(box.listener);
        // Recorded on the box before the views are attached.
        box.layout = layout;

        CoordinatorLayout coordinator = new CoordinatorLayout(app);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        coordinator.addView(layout, params);
        // The coordinator fills the window, while the layout's own parameters keep the box at full
        // width and its content height at the bottom.
        app.addContentView(coordinator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
