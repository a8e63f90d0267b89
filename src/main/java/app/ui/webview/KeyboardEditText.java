/*
 * EditText that reports keyboard input to VirtualKeyboardHandler. Text edits, selection moves and
 * editor actions are each wrapped in a small Runnable and posted through GameApp.runOnView, so the
 * handler is never called directly from the widget callbacks. Selection offsets are converted from
 * UTF-16 indices to code-point counts before they are sent. When window focus comes back, it can
 * reopen the keyboard and restore the app's focus and UI flags.
 */
package app.ui.webview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.VirtualKeyboardHandler;

public final class KeyboardEditText extends EditText {
    /**
     * One shared instance, which EditorActionHandler posts each time the OK action fires.
     */
    public static final InputOkAction okAction = new InputOkAction();
    /**
     * While set, text edits are not forwarded to the handler; selection changes are still
     * reported.
     */
    public boolean ignoreChanges;

    public KeyboardEditText(Context context) {
        super(context);
        setOnEditorActionListener(new EditorActionHandler());
        addTextChangedListener(new TextWatcher() {
            // Holds the text captured in beforeTextChanged, so afterTextChanged can tell a real
            // change from an edit that leaves the text the same.
            public String previousText = "";

            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Forwards the full new text only when it differs from the text before the edit.
                // Replacing "ab" with "ab" sends nothing.
                if (!text.equals(previousText) && !KeyboardEditText.this.ignoreChanges) {
                    GameApp.getInstance().runOnView(new TextChangedRunnable(text));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                previousText = charSequence.toString();
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        GameApp instance = GameApp.getInstance();
        Editable editText = getText();
        // Selection positions are reported in code points, not UTF-16 units
        String text0 = editText.subSequence(0, selStart).toString();
        int start = 0;
        // Counts code points up to selStart. For "a😀b" with selStart 3, index 0 adds 1 for 'a',
        // index 1 adds 1 for the two-unit emoji and jumps to 3, so start is 2.
        for (int index = 0; index < text0.length(); index += Character.charCount(text0.codePointAt(index))) {
            start++;
        }
        // A collapsed selection reuses start. An end of 0 forces a recount; when both ends are 0,
        // the recount also gives 0.
        int end = selStart == selEnd ? start : 0;
        if (end == 0) {
            String text1 = editText.subSequence(0, selEnd).toString();
            end = 0;
            for (int index = 0; index < text1.length(); index += Character.charCount(text1.codePointAt(index))) {
                end++;
            }
        }
        // Start and end are both code-point counts, measured from the beginning of the text.
        instance.runOnView(new SelectionChangedRunnable(start, end));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            boolean keyboardShown = VirtualKeyboardHandler.keyboardShown;
            // The keyboard is reopened only when this view has focus and the handler's
            // keyboardShown flag is set.
            if (hasFocus() && keyboardShown) {
                VirtualKeyboardHandler.showKeyboard();
            }
            GameApp instance = GameApp.getInstance();
            // This null check guards only the focus and UI-flag steps; showKeyboard above runs
            // without it.
            if (instance != null) {
                instance.handleFocusGained();
                VirtualKeyboardHandler.updateUIFlags();
            }
        }
    }
}
