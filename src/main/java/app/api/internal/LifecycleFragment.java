package app.api.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.internal.common.zzi;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fragment that forwards its lifecycle events to registered callbacks. state holds the last stage
 * reached: 1 after onCreate, 2 after onStart, 3 after onResume, 4 after onStop and 5 after onDestroy.
 */
public final class LifecycleFragment extends Fragment implements ProfileState {
    public static final WeakHashMap sActivityFragments = new WeakHashMap();
    public final Map<String, LifecycleCallback> callbacks = Collections.synchronizedMap(new androidx.collection.ArrayMap<>());
    public int state = 0;
    public Bundle savedState;

    @Override
    public final void addCallback(LifecycleCallback callback) {
        // Every callback is stored under this one tag, so a fragment holds at most one callback
        // and a second add throws.
        String tag = "ConnectionlessLifecycleHelper";
        if (callbacks.containsKey(tag)) {
            throw new IllegalArgumentException("LifecycleCallback with tag ConnectionlessLifecycleHelper already added to this fragment.");
        }
        callbacks.put(tag, callback);
        // A callback added after onCreate has already run missed its creation step, so that step
        // is posted to the main looper instead of being skipped.
        if (state > 0) {
            new zzi(Looper.getMainLooper()).post(new CallbackInitRunnable(this, callback));
        }
    }

    @Override
    public final LifecycleCallback getCallback(Class cls) {
        // Returns null when nothing was added. Throws ClassCastException if the stored callback is
        // not an instance of cls.
        return (LifecycleCallback) cls.cast(callbacks.get("ConnectionlessLifecycleHelper"));
    }

    @Override
    public final Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifecycleCallback callback : callbacks.values()) {
            callback.b(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.state = 1;
        this.savedState = savedInstanceState;
        for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
            LifecycleCallback lifecycleCallback = entry.getValue();
            String key = entry.getKey();
            // Each callback gets back the bundle that onSaveInstanceState saved under its own key.
            // The bundle is null when there is no saved state.
            Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle(key) : null;
            lifecycleCallback.c(bundle);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.state = 5;
        for (LifecycleCallback callback : callbacks.values()) {
            callback.getClass();
        }
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        for (LifecycleCallback callback : callbacks.values()) {
            callback.getClass();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.state = 3;
        for (LifecycleCallback d : callbacks.values()) {
            d.d();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Each callback writes into its own fresh bundle, which is nested under its key so that
        // onCreate can hand it back unmixed.
        for (Map.Entry<String, LifecycleCallback> entry : callbacks.entrySet()) {
            Bundle bundle = new Bundle();
            entry.getValue().e(bundle);
            outState.putBundle(entry.getKey(), bundle);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.state = 2;
        for (LifecycleCallback f : callbacks.values()) {
            f.f();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.state = 4;
        for (LifecycleCallback g : callbacks.values()) {
            g.g();
        }
    }
}
