/*
 * Implements Window.Callback so that every event is reported as unhandled and every request is
 * declined. It can be installed where a callback is required but no window behaviour is wanted.
 */
package app.tracing;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import org.jetbrains.annotations.ApiStatus;

/**
 * A {@link Window.Callback} that ignores every call and handles no event.
 */
@ApiStatus.Internal
public final class NoOpWindowCallback implements Window.Callback {

  @Override
  public void onAttachedToWindow() {
  }

  @Override
  public void onDetachedFromWindow() {
  }

  /**
   * Returning false tells the window the event was not consumed.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    return false;
  }

  @Override
  public boolean dispatchKeyShortcutEvent(KeyEvent event) {
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean dispatchTrackballEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    return false;
  }

  /**
   * Returning null supplies no custom view for the panel.
   */
  @Override
  public View onCreatePanelView(int featureId) {
    return null;
  }

  /**
   * Returning false means no menu is created, so the panel is not shown.
   */
  @Override
  public boolean onCreatePanelMenu(int featureId, Menu menu) {
    return false;
  }

  /**
   * Returning false means the panel is not displayed.
   */
  @Override
  public boolean onPreparePanel(int featureId, View view, Menu menu) {
    return false;
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    return false;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    return false;
  }

  @Override
  public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
  }

  @Override
  public void onContentChanged() {
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
  }

  @Override
  public void onActionModeStarted(ActionMode mode) {
  }

  @Override
  public void onActionModeFinished(ActionMode mode) {
  }

  /**
   * Returning false means no search is started.
   */
  @Override
  public boolean onSearchRequested() {
    return false;
  }

  @Override
  public boolean onSearchRequested(SearchEvent searchEvent) {
    return false;
  }

  /**
   * Returning null means this callback starts no action mode of its own.
   */
  @Override
  public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
    return null;
  }

  @Override
  public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
    return null;
  }

  @Override
  public void onPanelClosed(int featureId, Menu menu) {
  }
}
