package ui;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root layout of the keyboard dialog: holds the text field and its confirm button.
 */
public class AssetLocation extends RelativeLayout {
    public AssetLocation(Context context) {
        super(context);
    }
}
