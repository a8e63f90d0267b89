/*
 * Runnable that detaches an ScInfoBox's layout from the CoordinatorLayout that holds it. It also
 * removes that coordinator from its own parent once the coordinator has no children left.
 */
package app.ui.webview;

import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sellerex.titan.ScInfoBox;

public final class ScInfoBoxRemover implements Runnable {
    public final ScInfoBox box;

    public ScInfoBoxRemover(ScInfoBox b) {
        this.box = b;
    }

    @Override
    public void run() {
        // The parent must be a CoordinatorLayout, or the cast throws. A null parent means the
        // layout is already detached, and nothing happens.
        CoordinatorLayout coordinatorLayout = ((CoordinatorLayout) this.box.layout.getParent());
        if (coordinatorLayout != null) {
            coordinatorLayout.removeView(this.box.layout);
            // The coordinator is removed only after its last child is gone, so other views inside
            // it keep it in place.
            if (coordinatorLayout.getChildCount() == 0) {
                ((ViewGroup) coordinatorLayout.getParent()).removeView(coordinatorLayout);
            }
        }
    }
}
