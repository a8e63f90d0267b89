/*
 * Holds the title, message and click listener of an info box, and posts ScInfoBoxShowTask or
 * ScInfoBoxRemover to the UI thread to show or dismiss it.
 */
package com.sellerex.titan;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.webview.ScInfoBoxRemover;

public class ScInfoBox {
	public static int viewId = -1;

	public String title;
	public String message;
	public View.OnClickListener listener;

	public LinearLayout layout = null;

	public static ScInfoBox make(String title, int i, String message, View.OnClickListener listener) {
		return new ScInfoBox(title, message, listener);
	}
	public void dismiss() {
		GameApp.getInstance().runOnUiThread(new ScInfoBoxRemover(this));
	}
	public void show() {
		GameApp app = GameApp.getInstance();
		app.runOnUiThread(new ScInfoBoxShowTask(this, app));
	}
	
	public ScInfoBox(String title, String message, View.OnClickListener listener) {
		// -1 means the shared id has not been generated yet, so only the first box creates it and
		// every later box reuses it.
		if(viewId == -1) {
			viewId = View.generateViewId();
		}

		this.title = title;
		this.message = message;
		this.listener = listener;
	}
}
