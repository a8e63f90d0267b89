/*
 * Gathers unrelated static helpers behind the singleton a. They cover a drop-shadow wrapper that
 * fills defaulted arguments from a bit mask, post-tutorial navigation for MainActivity, adding
 * values to a Fragment's argument Bundle, choosing a corner treatment, a coroutine delay, an input
 * hint lookup, option defaults for a map, elevation updates for MaterialShapeDrawable backgrounds,
 * and a remember-me info dialog. None of them read or write fields of g_2.
 */
package androidx.appcompat.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.fragment.app.Fragment;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;

import app.backdrop.ShadowDrawable;
import app.backdrop.ShadowShapeCache;
import com.google.android.play.core.assetpacks.NinePatches;
import com.sellerex.id.R;
import com.sellerex.id.SupercellId;
import com.sellerex.id.ui.MainActivity;
import com.sellerex.id.ui.authentication.AuthenticationFragment;
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment;
import dialogs.InfoDialogFragment;
import display.Density;
import app.ui.util.ViewExtensions;

import java.util.HashMap;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DelayKt;

public final class g_2 {
    public static final g_2 a = new g_2();

    /**
     * Bits 1, 2, 4, 8 and 16 stand for color, blurRadius, yOffset, cornerRadius and shape. With
     * mask 6 and density 2, blurRadius becomes 16 and yOffset becomes 6, while the passed color,
     * corner radius and shape are kept.
     */
    public static void d(View addDropShadow, int color, float blurRadius, float yOffset, float cornerRadius, ShadowShapeCache.Edge shape, int defaultsMask) {
        // each set bit of defaultsMask replaces the matching argument with its default
        if ((defaultsMask & 1) != 0) {
            color = 335544320;
        }
        if ((defaultsMask & 2) != 0) {
            blurRadius = 8 * Density.density;
        }
        if ((defaultsMask & 4) != 0) {
            yOffset = 3 * Density.density;
        }
        if ((defaultsMask & 8) != 0) {
            cornerRadius = 12 * Density.density;
        }
        if ((defaultsMask & 16) != 0) {
            shape = ShadowShapeCache.Edge.FULL;
        }
        DropShadowKt.addDropShadow(addDropShadow, color, blurRadius, yOffset, cornerRadius, shape);
    }
    /**
     * Marks the tutorial complete, then pops back or dismisses when other back-stack entries
     * remain or a current account exists.
     */
    public static final void a(MainActivity navigateOnLaunch) {
        SupercellId supercellId = SupercellId.INSTANCE;
        supercellId.setTutorialComplete$supercellId_release();
        if ((navigateOnLaunch.getBackStackSize() != 1) || !((supercellId.getSharedServices$supercellId_release().getCurrentAccount$supercellId_release() == null))) {
            navigateOnLaunch.popBackOrDismiss();
        }
        else {
            // Only a lone back-stack entry with no current account gets a new root: the profile
            // selector when stored accounts exist, otherwise authentication.
            if (!(supercellId.getSharedServices$supercellId_release().getStoredAccounts().isEmpty())) {
                navigateOnLaunch.setStack(new ProfileSelectorFragment.BackStackEntry(false, false));
            }
            else {
                navigateOnLaunch.setStack(new AuthenticationFragment.BackStackEntry(false));
            }
        }
    }
    /**
     * Reuses the existing argument Bundle or starts a new one, so earlier arguments survive and
     * only the entry under key is replaced.
     */
    public static final void b(Fragment addArgument, String key, Parcelable value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(addArgument, "$this$addArgument");
        Bundle previousArgs = addArgument.getArguments();
        if (previousArgs == null) {
            previousArgs = new Bundle();
        }
        previousArgs.putParcelable(key, value);
        addArgument.setArguments(previousArgs);
    }
    /**
     * Works like b() but for a String value; here only value is null-checked, not the fragment.
     */
    public static final void c(Fragment fragment, String str, String value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        Bundle previousArgs = fragment.getArguments();
        if (previousArgs == null) {
            previousArgs = new Bundle();
        }
        previousArgs.putString(str, value);
        fragment.setArguments(previousArgs);
    }
    /**
     * cornerFamily 1 gives a cut corner; 0 and every other value give a rounded one.
     */
    public static CornerTreatment e(int cornerFamily) {
        if (cornerFamily != 0) {
            return cornerFamily != 1 ? new RoundedCornerTreatment() : new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }
    /**
     * Suspends for millis through kotlinx delay and returns its result, which may be the coroutine
     * suspension marker.
     */
    public static final Object f(long millis, Continuation<? super Unit> continuation) {
        return DelayKt.delay(millis, continuation);
    }
    /**
     * An existing hintText is never overwritten. The walk stops at the nearest WithHint ancestor, or
     * at the first parent that is not a View, leaving the hint unset.
     */
    public static void g(InputConnection connection, EditorInfo setHintTextFromParent, View view) {
        // Nothing happens without a connection.
        if (connection != null && (setHintTextFromParent.hintText == null)) {
            ViewParent parent = view.getParent();
            while (true) {
                if (parent instanceof View) {
                    if (!((parent instanceof WithHint))) {
                        parent = parent.getParent();
                        continue;
                    }
                    setHintTextFromParent.hintText = ((WithHint)parent).getHint();
                }
                break;
            }
        }
    }
    /**
     * Defaults go in first and options are added last, so any key in options overrides its
     * default. Passing only enableLogging true yields that entry plus the six other defaults. The
     * options map itself is not modified.
     */
    public static HashMap h(HashMap options) {
        HashMap map = new HashMap();
        map.put("enableLogging", Boolean.FALSE);
        map.put("notificationChannelId", "");
        map.put("notificationSoundId", 0);
        map.put("notificationIcon", 0);
        map.put("notificationLargeIcon", 0);
        map.put("manualLifecycleTracking", Boolean.FALSE);
        map.put("enableInAppNotification", Boolean.TRUE);
        map.putAll(options);
        return map;
    }
    /**
     * Backgrounds other than MaterialShapeDrawable are ignored.
     */
    public static void i(float radius, View view) {
        Drawable background = view.getBackground();
        if ((background instanceof MaterialShapeDrawable)) {
            ((MaterialShapeDrawable)background).setElevation(radius);
            return;
        }
        return;
    }
    /**
     * Only a MaterialShapeDrawable background is passed on to k().
     */
    public static void j(View refreshElevation) {
        Drawable background = refreshElevation.getBackground();
        if ((background instanceof MaterialShapeDrawable)) {
            k(refreshElevation, (MaterialShapeDrawable)background);
        }
    }
    /**
     * Sums the elevation of every View ancestor; parents at 2 and 4 give 6. The drawable redraws
     * only when that sum changes.
     */
    public static void k(View view, MaterialShapeDrawable shadowDrawable) {
        // With the elevation overlay off, the parent elevation is left untouched. The view's own
        // elevation is not counted, and ancestors above the first parent that is not a View are
        // never reached.
        if (shadowDrawable.isElevationOverlayEnabled()) {
            float elevationSum = 0.0f;
            for (ViewParent parent = view.getParent(); (parent instanceof View); parent = parent.getParent()) {
                View parentView = (View)parent;
                float previousSum = elevationSum;
                elevationSum = previousSum + parentView.getElevation();
            }
            shadowDrawable.setParentAbsoluteElevation(elevationSum);
        }
    }
    /**
     * Anchors the dialog to the view's on-screen frame and shows it under the tag popupDialog.
     */
    public static final void l(MainActivity $this$showRememberMeInfo, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        InfoDialogFragment dialogFragment = InfoDialogFragment.Factory.newInstance(ViewExtensions.frameOnScreen(view), R.layout.remember_me_info_dialog_content, false, null);
        $this$showRememberMeInfo.showDialog(dialogFragment, "popupDialog");
    }
}
