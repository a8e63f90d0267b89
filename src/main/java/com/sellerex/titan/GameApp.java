package com.sellerex.titan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * The game's activity. It loads the native engine, shows the stage view the engine draws into and
 * gives the Java bridges the UI thread (runOnUiThread), the engine's view thread (runOnView),
 * activity results and permission results.
 */
public class GameApp extends Activity implements ActivityRunner {
    /** The engine's native library, lib&lt;name&gt;.so. */
    public static final String ENGINE_LIBRARY = "titan";
    public static GameApp instance;

    public interface ActivityEventListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public String gameName;
    public int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public final ArrayList<ActivityEventListener> activityEventListeners = new ArrayList<>();
    public final ArrayList<OnActivityResultListener> activityResultListeners = new ArrayList<>();
    /** The engine's thread: runOnView queues work here, away from the UI thread. */
    public HandlerThread viewThread;
    public Handler viewHandler;
    public final Handler uiHandler = new Handler();

    public static GameApp getInstance() {
        return instance;
    }

    /** Tells the engine that dialog id closed with button clicked (0 neutral, 1 positive, 2 negative). */
    public static native void dialogDismissed(int id, int clicked);

    /** Hands the engine a push value (kind 0: the push token). */
    public static native void queuePushNotificationValueUpdate(int kind, String value, String extra);

    public static void debuggerException(Throwable t) {
        Log.w("GameApp", t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        gameName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        viewThread = new HandlerThread("view");
        viewThread.start();
        viewHandler = new Handler(viewThread.getLooper());
        setRequestedOrientation(defaultOrientation);
        setContentView(R.layout.stage);
        try {
            System.loadLibrary(ENGINE_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            debuggerException(e);
            runOnUiThread(new ReinstallPromptRunnable(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewThread.quitSafely();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handleFocusGained();
        }
    }

    /** The view the engine renders into. */
    public View getView() {
        return findViewById(R.id.stage);
    }

    public void runOnView(Runnable runnable) {
        viewHandler.post(runnable);
    }

    public void handleFocusGained() {
        setSystemUiVisibility();
    }

    /** Immersive full screen: 5894 is immersive-sticky, fullscreen and hide-navigation with their layout flags. */
    public void setSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    public void setSystemUiVisibilityDelayed(long delayMillis) {
        uiHandler.postDelayed(this::setSystemUiVisibility, delayMillis);
    }

    public SharedPreferences keyValues() {
        return getSharedPreferences("keyValues", MODE_PRIVATE);
    }

    /** The stored value, or "" if none. */
    public String getKeyValue(String key) {
        return keyValues().getString(key, "");
    }

    public void storeKeyValue(String key, String value) {
        keyValues().edit().putString(key, value).apply();
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.remove(listener);
    }

    public void addActivityResultListener(OnActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void removeActivityResultListener(OnActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A copy, since listeners remove themselves while handling the result.
        for (ActivityEventListener listener : new ArrayList<>(activityEventListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (OnActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
