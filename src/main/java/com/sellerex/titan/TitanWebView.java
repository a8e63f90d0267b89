/*
 * Wraps an Android WebView that native code drives. Public methods such as loadURL, eval, show and
 * close post task objects to the UI thread through GameApp.runOnUiThread, so their effects take
 * place later rather than on the calling thread. Page and error events travel the other way.
 * TitanWebViewClient hands them to tasks posted through GameApp.runOnView. TitanWebChromeClient
 * handles fullscreen custom views and file chooser requests. Fullscreen state lives in static
 * fields, so at most one custom view is accepted at a time across all instances, and chooser
 * results come back through FileChooserResultListener, matched on WEB_REQUEST_CODE.
 */
package com.sellerex.titan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Objects;

import app.ui.webview.ClearTouchTask;
import tasks.EvalTask;
import app.ui.webview.GestureSetupTask;
import tasks.GoBackTask;
import app.ui.webview.LayoutTask;
import tasks.LoadHtmlTask;
import app.ui.webview.LoadUrlTask;
import tasks.PageFinishedUiTask;
import tasks.PageStartedTask;
import app.ui.webview.ReloadTask;
import tasks.RenderProcessGoneTask;
import app.ui.webview.ResetWebViewTask;
import app.ui.webview.SetAlphaTask;
import tasks.SwipeRightTask;
import app.ui.webview.TranslateTask;
import app.ui.webview.WebViewCleanupTask;
import app.ui.webview.WebViewInitTask;

public class TitanWebView {

	/**
	 * Receives WebView page and error events and relays them onward. owner is consulted only to
	 * answer URL-override questions through its native shouldOverrideUrlLoading.
	 */
	public class TitanWebViewClient extends WebViewClient {
		public TitanWebView owner;

		public TitanWebViewClient(TitanWebView view) {
			owner = view;
		}

		/**
		 * The legacy, resource and HTTP error callbacks all end here. Each passes a URL and a
		 * description, and only the URL is handed to a NativeCallbackTask posted through runOnView
		 * with code 0. onPageFinished posts the same task type with code 1.
		 */
		public final void reportError(final String str, final CharSequence charSequence) {
			Objects.toString(charSequence);
			GameApp.getInstance().runOnView(new callbacks.NativeCallbackTask(0, this, str));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			GameApp gameApp = GameApp.getInstance();
			// The UI-side work and the native notification go through separate calls,
			// runOnUiThread for PageFinishedUiTask and runOnView for the callback carrying the
			// URL.
			gameApp.runOnUiThread(new PageFinishedUiTask(this));
			gameApp.runOnView(new callbacks.NativeCallbackTask(1, this, url));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			GameApp gameApp = GameApp.getInstance();
			gameApp.runOnView(new PageStartedTask(this, url));
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			reportError(failingUrl, description);
		}

		@Override
		@TargetApi(23)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			error.getErrorCode();
			CharSequence description = error.getDescription();
			reportError(request.getUrl().toString(), description);
		}

		@Override
		@TargetApi(23)
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			errorResponse.getStatusCode();
			String reasonPhrase = errorResponse.getReasonPhrase();
			reportError(request.getUrl().toString(), reasonPhrase);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			int visibility = view.getVisibility();
			if (GameApp.getInstance() != null) {
				GameApp.getInstance().runOnUiThread(new RenderProcessGoneTask(this, visibility));
			}
            return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			GameApp.getInstance();
			return owner.shouldOverrideUrlLoading(url);
		}
	}

	/**
	 * The constructor argument is not stored. The client reaches its enclosing TitanWebView's
	 * fields (customViewContainer, customViewCallback, filePathCallback) directly.
	 */
	public class TitanWebChromeClient extends WebChromeClient {

		public TitanWebChromeClient(TitanWebView view) {
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			if (TitanWebView.fullscreenView == null)
				return;
			customViewContainer.setVisibility(View.GONE);
			fullscreenView.setVisibility(View.GONE);
			customViewContainer.removeView(fullscreenView);
			customViewCallback.onCustomViewHidden();
			fullscreenView = null;
			fullscreenChromeClient = null;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (TitanWebView.fullscreenView == null) {
				TitanWebView.fullscreenView = view;
				TitanWebView.fullscreenChromeClient = this;
				customViewContainer.setVisibility(View.VISIBLE);
				customViewContainer.addView(view);
				customViewCallback = callback;
			} else {
				callback.onCustomViewHidden();
			}
		}

		@Override
		@TargetApi(21)
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// WebView expects each chooser callback to receive one answer, so a still-pending
			// callback is cancelled with null before it is replaced.
			if (TitanWebView.this.filePathCallback != null) {
				TitanWebView.this.filePathCallback.onReceiveValue(null);
			}
			TitanWebView.this.filePathCallback = filePathCallback;

			Intent intent = fileChooserParams.createIntent();
			// If no activity handles the chooser intent, the callback is dropped and false is
			// returned, meaning no chooser was shown. The result listener is registered only after
			// startActivityForResult returns without throwing.
			try {
				GameApp.getInstance().startActivityForResult(intent, WEB_REQUEST_CODE);
				GameApp.getInstance().addActivityResultListener(new FileChooserResultListener());
				return true;
			} catch (ActivityNotFoundException e) {
				TitanWebView.this.filePathCallback = null;
				return false;
			}
		}
	}

	/**
	 * Detects a rightward fling and posts SwipeRightTask. Example: moving from x=100 to x=250
	 * covers 150 px (more than 120), and velocityX -300 has magnitude 300 (more than 200), so the
	 * task fires; the sign of the velocity is not checked. Returning false leaves the event
	 * unconsumed.
	 */
	public final class SwipeRightListener extends GestureDetector.SimpleOnGestureListener {
		public TitanWebView owner;
		public SwipeRightListener() {
			owner = TitanWebView.this;
		}

        @Override
        public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            GameApp gameApp;
            if (event2.getX() - event1.getX() > 120.0f) {
                if (Math.abs(velocityX) > 200.0f) {
                    gameApp = GameApp.getInstance();
                    gameApp.runOnView(new SwipeRightTask(this));
                }
            }
            return false;
        }
	}

	/**
	 * RESULT_CANCELED sends null and RESULT_OK sends the URIs parsed from the returned intent. Any
	 * other result code sends nothing, yet the callback is cleared in every case. The listener
	 * unregisters itself only for its own request code, so results for other requests leave it
	 * registered.
	 */
	public final class FileChooserResultListener implements GameApp.OnActivityResultListener {
		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == WEB_REQUEST_CODE) {
				if (filePathCallback != null) {
					if (resultCode == Activity.RESULT_CANCELED) {
						filePathCallback.onReceiveValue(null);
					}
					if (resultCode == Activity.RESULT_OK) {
						filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
					}
					filePathCallback = null;
				}
				GameApp.getInstance().removeActivityResultListener(this);
			}
		}
	}

	/**
	 * Request code that onShowFileChooser passes to startActivityForResult and that
	 * FileChooserResultListener checks to recognise the chooser's result.
	 */
	static final int WEB_REQUEST_CODE = 41019;
	/**
	 * Static and shared by all instances. It is non-null exactly while an accepted custom view is
	 * attached, which is what isInCustomView reports.
	 */
	public static View fullscreenView;
	public static TitanWebChromeClient fullscreenChromeClient;
	public boolean hasBeenShown;
	public ValueCallback<Uri[]> filePathCallback;
	public FrameLayout container;
	public FrameLayout customViewContainer;
	public ViewGroup.MarginLayoutParams containerLayoutParams;
	/**
	 * Set by setObjPtr and read by getObjPtr. It starts at 0, and close sets it back to 0.
	 */
	public long objPtr;
	public WebView webView;
	public WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * canGoBack returns this cached flag instead of querying webView, so the answer never touches
	 * the view.
	 */
	public boolean historyAvailable;
	public String url;
	public TitanWebChromeClient chromeClient;
	public boolean inputEnabled;

	public TitanWebView() {
		objPtr = 0;
	}

	public native void hideNative();

	public native void onPageFinished(String s);

	public native void onPageStarted(String s);

	public native void onReceivedError(String s);

	public native void onSwipeRight();

	/**
	 * Implemented in native code. Its result is returned directly from
	 * TitanWebViewClient.shouldOverrideUrlLoading.
	 */
	public native boolean shouldOverrideUrlLoading(String str);

	/**
	 * Closes whichever fullscreen view is open by calling the chrome client that accepted it. Does
	 * nothing when no custom view is showing.
	 */
	public static void hideCustomView() {
		if (fullscreenChromeClient == null)
			return;
		fullscreenChromeClient.onHideCustomView();
	}

	public static boolean isInCustomView() {
		return fullscreenView != null;
	}

	/**
	 * Returns the activity to GameApp.defaultOrientation and makes the stage view visible again if
	 * the window contains one.
	 */
	public static void restoreOrientation() {
		GameApp.getInstance().setRequestedOrientation(GameApp.getInstance().defaultOrientation);
		View viewById = GameApp.getInstance().getWindow().findViewById(R.id.stage);
		if (viewById != null) {
			viewById.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If WebView construction throws, webView stays null and nothing is added. A new view starts
	 * invisible, transparent and at alpha 0, with JavaScript and DOM storage on. container must be
	 * non-null for addView, and chromeClient is installed as it stands.
	 */
	public final void createWebView() {
		try {
			webView = new WebView(GameApp.getInstance());
		} catch (Exception e) {
			webView = null;
			return;
		}

		webView.setVisibility(View.INVISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setAlpha(0.0f);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		webView.setWebViewClient(new TitanWebViewClient(this));
		webView.setWebChromeClient(chromeClient);

		container.addView(webView);
	}

	public void addSwipeRightRecognizer() {
		GameApp.getInstance().runOnUiThread(new GestureSetupTask(this, this));
	}

	public boolean canGoBack() {
		return this.historyAvailable;
	}

	/**
	 * objPtr is cleared on the calling thread, so getObjPtr returns 0 immediately, while the view
	 * reset waits for ResetWebViewTask on the UI thread.
	 */
	public void close() {
		GameApp gameApp = GameApp.getInstance();
		objPtr = 0;
		gameApp.runOnUiThread(new ResetWebViewTask(this));
	}

	public void eval(final String js) {
		GameApp.getInstance().runOnUiThread(new EvalTask(this, js));
	}

	public long getObjPtr() {
		return objPtr;
	}

	public void goBack() {
		GameApp.getInstance().runOnUiThread(new GoBackTask(this, 0));
	}

	public void hide() {
		GameApp gameApp = GameApp.getInstance();
		gameApp.runOnUiThread(new WebViewCleanupTask(this, 0));
	}

	/**
	 * inputEnabled is stored at once on the calling thread, while the view setup waits for
	 * WebViewInitTask on the UI thread.
	 */
	public void init(boolean translucent, boolean inputEnabled) {
		GameApp gameApp = GameApp.getInstance();
		this.inputEnabled = inputEnabled;
		gameApp.runOnUiThread(new WebViewInitTask(this, gameApp, this, translucent));
	}

	/**
	 * Reads webView directly on the calling thread, so it reflects only tasks that have already
	 * run, and it needs webView to be non-null.
	 */
	public boolean isVisible() {
		return webView.getVisibility() == View.VISIBLE;
	}

	public void loadHTML(final String html) {
		GameApp.getInstance().runOnUiThread(new LoadHtmlTask(this, html));
	}

	public void loadURL(final String url) {
		GameApp.getInstance().runOnUiThread(new LoadUrlTask(this, url));
	}

	public void moveView(float startX, float startY, float deltaX, float deltaY, float scaleX, float scaleY, float duration, boolean ignoreTouches) {
		// TranslateTask receives the arguments reordered as ignoreTouches, startX, deltaX, startY,
		// deltaY, duration.
		GameApp.getInstance().runOnUiThread(new TranslateTask(this, ignoreTouches, startX, deltaX, startY, deltaY, duration));
	}

	public void reload() {
		GameApp.getInstance().runOnUiThread(new ReloadTask(this));
	}

	public void setAlpha(final float alpha) {
		GameApp.getInstance().runOnUiThread(new SetAlphaTask(this, alpha));
	}

	/**
	 * Turning touch-ignoring on is posted to the UI thread via ClearTouchTask. Turning it off
	 * clears the touch listener directly on the calling thread.
	 */
	public void setIgnoreTouches(boolean ignoreTouches) {
		if (ignoreTouches) {
			GameApp.getInstance().runOnUiThread(new ClearTouchTask(this));
		} else {
			webView.setOnTouchListener(null);
		}
	}

	public void setObjPtr(long j) {
		objPtr = j;
	}

	@SuppressLint("SourceLockedOrientationActivity")
    public void show(final int x, final int y, final int w, final int h) {
		GameApp gameApp = GameApp.getInstance();
		gameApp.runOnUiThread(new LayoutTask(this, x, y, w, h));
	}

	/**
	 * Only makes target visible; no animation runs here despite the method name.
	 */
	public void slideUp(final View target) {
		target.setVisibility(View.VISIBLE);
	}
}
