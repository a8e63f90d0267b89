/*
 * Drives the game's soft-keyboard text entry through static state and a KeyboardDialog.
 * showKeyboard records the requested visibility and initial text, then works on the UI thread.
 * There it creates or reuses the dialog and styles its input either as a visible field with a
 * check-mark button or as a one-pixel invisible field. It then shows the dialog and asks the input
 * method to appear. setText and setMaxTextLength act on KeyboardDialog.activeDialog when one
 * exists; otherwise they leave their values in KeyboardDialog's pending fields.
 */
package com.sellerex.titan;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import tasks.HideKeyboardTask;
import tasks.SetKeyboardTextTask;
import tasks.SetTextTask;

public class VirtualKeyboardHandler {
	/**
	 * Under the InputFilter contract, returning null accepts the inserted range unchanged and
	 * returning "" replaces it with nothing. Any character at or above 128 rejects the whole
	 * range, so pasting "abé" inserts nothing, not "ab".
	 */
	public static final class AsciiOnlyInputFilter implements InputFilter {
		@Override
		public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
			int i5 = i;
			while (true) {
				if (i5 >= i2) {
					return null;
				} else if (charSequence.charAt(i5) >= 128) {
					return "";
				} else {
					i5++;
				}
			}
		}
	}

	public static final AsciiOnlyInputFilter asciiOnlyFilter = new AsciiOnlyInputFilter();
	/**
	 * inputVisible and initialText keep the last showKeyboard arguments so that the no-argument
	 * overload can show the same keyboard again.
	 */
	public static boolean inputVisible = false;
	/**
	 * Becomes true only at the end of the UI-thread runnable in showKeyboard, but hideKeyboard
	 * clears it at once.
	 */
	public static boolean keyboardShown = false;
	public static KeyboardDialog keyboardDialog;
	public static String initialText;

	public static float getKeyboardSize(int i) {
		return KeyboardDialog.getKeyboardSize(i);
	}

	/**
	 * The flag is cleared even when no dialog exists. The actual hiding is left to
	 * HideKeyboardTask on the UI thread.
	 */
	public static void hideKeyboard() {
		if (keyboardDialog != null) {
			GameApp gameApp = GameApp.getInstance();
			gameApp.runOnUiThread(new HideKeyboardTask(false, true));
		}
		keyboardShown = false;
	}

	/**
	 * Filters go in a fixed order, length limit first and the ASCII filter second. Example:
	 * maxLength 20 with maskedState 0 gives LengthFilter(20) then asciiOnlyFilter. maxLength -1
	 * with maskedState 1 gives an empty array with no limits. The array is stored in
	 * pendingFilters and also set on an active dialog's input view.
	 */
	public static void setMaxTextLength(int maxLength, int maskedState) {
		boolean addMaxLengthFilter = maxLength >= 0;
		int filterCount = (maskedState == 0 ? 1 : 0) + (addMaxLengthFilter ? 1 : 0);
		InputFilter[] filters = new InputFilter[filterCount];

		int filterIndex = 0;
		if (addMaxLengthFilter) {
			filters[filterIndex++] = new InputFilter.LengthFilter(maxLength);
		}
		// IME_ACTION_DONE with no-extract-UI and no-fullscreen flags; the ASCII-only case adds IME_FLAG_FORCE_ASCII
		int requestOptions = 301989894;
		if (maskedState == 0) {
			filters[filterIndex++] = asciiOnlyFilter;
			requestOptions = -1845493754;
		}
		KeyboardDialog.pendingFilters = filters;
		KeyboardDialog dialog = KeyboardDialog.activeDialog;
		if (dialog != null) {
			TextView inputView = dialog.inputView;
			if (inputView != null) {
				inputView.setFilters(filters);
			}
		}
		// IME options are passed on whether or not a dialog is active.
		KeyboardDialog.setImeOptions(requestOptions);
	}

	/**
	 * If UTF-8 decoding throws, the exception goes to GameApp.debuggerException and the text is
	 * dropped. With an active dialog the text is posted through SetTextTask, but only if a GameApp
	 * instance exists; otherwise it waits in KeyboardDialog.pendingText.
	 */
	public static void setText(byte[] bArr) {
		String str = null;
		try {
			str = new String(bArr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GameApp.debuggerException(e);
			return;
		}
		if (KeyboardDialog.activeDialog != null) {
			GameApp gameApp = GameApp.getInstance();
			if (gameApp != null) {
				gameApp.runOnUiThread(new SetTextTask(str));
			}
		} else {
			KeyboardDialog.pendingText = str;
		}
	}

	public static void showKeyboard() {
		showKeyboard(inputVisible, initialText);
	}

	public static void updateUIFlags() {
		KeyboardDialog dialog = keyboardDialog;
		if (dialog != null) {
			dialog.updateUIFlags();
		}
	}

	public static void showKeyboard(final boolean visible, final String text) {
		GameApp app = GameApp.getInstance();
		inputVisible = visible;
		initialText = text;
		Runnable gameApp = new Runnable() {
			@Override
			public final void run() {
				// A dialog that is still showing is reused, and a missing or dismissed one is
				// replaced by a new KeyboardDialog.
				if (keyboardDialog == null || !keyboardDialog.isShowing()) {
					keyboardDialog = new KeyboardDialog(app);
				} else if (keyboardDialog.isShowing()) {
				}

				KeyboardDialog dialog = keyboardDialog;
				boolean showInput = visible;
				String text1 = text;


				dialog.updateUIFlags();

				// In visible mode the input view gets the edit-text style, the screen width, the
				// dialog's typeface and 8 dp by 6 dp padding, with the check-mark button beside it
				// at the same height. In hidden mode both views are collapsed to one pixel with
				// invisible text, yet the input view still receives focus below.
				if (showInput) {
					dialog.inputView.setBackgroundResource(R.drawable.edit_text_style);
					dialog.inputView.setTextAppearance(dialog.game, R.style.largeEdittextText);
					dialog.inputView.setWidth(dialog.screenWidth);
					dialog.inputView.setTypeface(dialog.typeface);
					int i = KeyboardDialog.dpToPx(8);
					int i2 = KeyboardDialog.dpToPx(6);
					dialog.inputView.setPadding(i, i2, i, i2);
					// Blank or whitespace-only text is not written. Non-blank text is posted
					// through runOnView rather than set here.
					if (text1 != null && text1.trim().length() > 0) {
						dialog.game.runOnView(new SetKeyboardTextTask(dialog, text1));
					}
					int i3 = KeyboardDialog.dpToPx(14);
					dialog.overlayButton.setBackgroundResource(R.drawable.edit_text_style);
					dialog.overlayButton.setText("✔");
					dialog.overlayButton.setPadding(i3, 0, i3, 0);
					int i4 = KeyboardDialog.dpToPx(2);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(i4, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams2.addRule(12);
					layoutParams.addRule(12);
					layoutParams.addRule(21);
					layoutParams2.addRule(16, dialog.overlayButton.getId());
					dialog.overlayButton.setLayoutParams(layoutParams);
					dialog.overlayButton.setHeight(dialog.inputView.getHeight());
					dialog.inputView.setLayoutParams(layoutParams2);
				} else {
					dialog.overlayButton.setBackgroundDrawable(null);
					dialog.overlayButton.setText("");
					dialog.overlayButton.setHeight(1);
					dialog.inputView.setBackgroundDrawable(null);
					dialog.inputView.setTextAppearance(dialog.game, R.style.invisibleText);
					dialog.inputView.setWidth(1);
					RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams3.addRule(12);
					dialog.inputView.setLayoutParams(layoutParams3);
				}

				dialog.getWindow().setSoftInputMode(16);
				dialog.show();
				dialog.getWindow().setSoftInputMode(4);
				dialog.inputView.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) dialog.game.getSystemService(Context.INPUT_METHOD_SERVICE);

				// Below API 33 the code first requests the keyboard for the root layout, then
				// forces it for the input view, and toggles soft input only if both calls return
				// false. From API 33 it makes one plain request on the input view.
				if (Build.VERSION.SDK_INT < 33) {
					if (!inputMethodManager.showSoftInput(dialog.rootLayout, 0) && !inputMethodManager.showSoftInput(dialog.inputView, InputMethodManager.SHOW_FORCED)) {
						inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				} else {
					inputMethodManager.showSoftInput(dialog.inputView, 0);
				}

				keyboardShown = true;
			}
		};
		// Everything in the runnable happens later on the UI thread. Only inputVisible and
		// initialText change synchronously.
		app.runOnUiThread(gameApp);
	}

	public static native String getFontPath(String str);

	public static native void inputKeyboardDismissed();

	public static native void inputOkPressed();

	public static native void inputSelectionChanged(int i, int i2);

	public static native void inputTextChanged(String str);

	public static native void keyboardSizeChanged(float f, float f2);
}
