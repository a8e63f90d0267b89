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
import com.google.android.play.core.assetpacks.s2_2;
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
     * Default values scale with density. At density 2 these are blur 16, yOffset 6 and
     * cornerRadius 24 pixels.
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
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(addDropShadow, "$this$addDropShadow");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shape, "shape");
        // The drawn blur is 1.4 times the requested one. A 16 px blur becomes 22.4.
        float shadowBlur = blurRadius * 1.4f;
        ShadowShapeCache shadowCache = ShadowShapeCache.INSTANCE;
        Resources resources = addDropShadow.getResources();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resources, "resources");
        ShadowShapeCache.ShadowDetails shadowSpec = new ShadowShapeCache.ShadowDetails(color, shadowBlur, cornerRadius, shape);
        LinkedHashMap cache = ShadowShapeCache.cache;
        // Checked once without the lock and again under it, so only one thread builds the bitmap
        // for a given spec.
        if ((!cache.containsKey(shadowSpec))) {
            synchronized (shadowCache) {
                if ((!cache.containsKey(shadowSpec))) {
                    // The corner radius beyond half the blur is drawn solid. With cornerRadius 24
                    // and shadowBlur 22.4, spread is 12.8 and extent is 35.2.
                    float spread = Math.max(0.0f, cornerRadius - shadowBlur / 2.0f);
                    float extent = shadowBlur + spread;
                    // Multiplying by 2 keeps width even, which the column split at j relies on.
                    int width = com.android.billingclient.api.a0_2.h(extent) * 2;
                    int height;
                    // Ordinals 0 and 2 take half the width plus one row, ordinal 1 is two rows
                    // high, and ordinal 3 is square. Any other ordinal throws.
                    switch (shape.ordinal()) {
                        case 0:
                        case 2: {
                            height = width / 2 + 1;
                            break;
                        }
                        case 1: {
                            height = 2;
                            break;
                        }
                        case 3: {
                            height = width;
                            break;
                        }
                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    Bitmap shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    float centerX = width / 2.0f;
                    float centerY;
                    switch (shape.ordinal()) {
                        case 0: {
                            // The gradient center sits on the last row for ordinal 0, on row 1 for
                            // ordinal 2, and at mid-height otherwise.
                            centerY = height - 1.0f;
                            break;
                        }
                        case 1:
                        case 3: {
                            centerY = height / 2.0f;
                            break;
                        }
                        case 2: {
                            centerY = 1.0f;
                            break;
                        }
                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    Paint paint = new Paint(5);
                    paint.setStyle(Paint.Style.FILL);
                    int[] colors = {color, color, androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0)};
                    // Solid until spread/extent of the radius, then blends toward the third color.
                    // For 12.8/35.2 that is about 0.36; when spread is 0 the fade starts at the
                    // center.
                    float[] stops = {0.0f, spread / extent, 1.0f};
                    // The radius is half the width, so the fade reaches the bitmap's side edges.
                    paint.setShader(new RadialGradient(centerX, centerY, centerX, colors, stops, Shader.TileMode.CLAMP));
                    new Canvas(shadow).drawPaint(paint);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(shadow, "Bitmap.createBitmap(widt\u2026nt)\n                    }");
                    // The bitmap is shared by every view using an equal spec, so it must not be
                    // drawn into afterwards.
                    cache.put(shadowSpec, shadow);
                }
            }
        }
        Object cached = cache.get(shadowSpec);
        NinePatchDrawable ninePatchDrawable = null;
        if (cached != null) {
            Bitmap shadowBitmap = (Bitmap) cached;
            // Since width is even, j and width - j sit on either side of the center. For width 72
            // they are 35 and 37.
            int j = (shadowBitmap.getWidth() / 2) - 1;
            int k;
            switch (shape.ordinal()) {
                case 0: {
                    k = shadowBitmap.getHeight() - 2;
                    break;
                }
                case 1:
                case 3: {
                    k = (shadowBitmap.getHeight() / 2) - 1;
                    break;
                }
                case 2: {
                    k = 0;
                    break;
                }
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            int l;
            switch (shape.ordinal()) {
                case 0:
                    l = shadowBitmap.getHeight();
                    break;
                case 1:
                    l = shadowBitmap.getHeight() - k;
                    break;
                case 2:
                    l = 2;
                    break;
                case 3:
                    l = shadowBitmap.getHeight() - k;
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            ninePatchDrawable = s2_2.e(resources, shadowBitmap, j, k, shadowBitmap.getWidth() - j, l);
        }
        // Without a cached bitmap the view's background is left unchanged.
        if (ninePatchDrawable != null) {
            Drawable background = addDropShadow.getBackground();
            // A background that is already a ShadowDrawable is not wrapped again, so repeated
            // calls are harmless.
            if (!(background instanceof ShadowDrawable)) {
                // Side insets take half the drawn blur. The vertical offset moves the top inset
                // (ordinals 0 and 3) and the bottom inset (ordinals 2 and 3); other edges stay 0.
                // With f 11.2 and yOffset 6 these start from 5.2 and 17.2.
                float f = (shadowBlur / 2);
                int horizontal = com.android.billingclient.api.a0_2.h(f);
                int t = 0;
                switch (shape.ordinal()) {
                    case 0:
                    case 3: {
                        t = com.android.billingclient.api.a0_2.h(f - yOffset);
                        break;
                    }
                }
                int b2 = 0;
                switch (shape.ordinal()) {
                    case 2:
                    case 3: {
                        b2 = com.android.billingclient.api.a0_2.h(f + yOffset);
                        break;
                    }
                }
                Drawable currentBackground = addDropShadow.getBackground();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(currentBackground, "this.background");
                addDropShadow.setBackground(new ShadowDrawable(currentBackground, ninePatchDrawable, horizontal, horizontal, t, b2));
            }
        }
    }
    /**
     * The tutorial is marked complete before navigating. A lone back-stack entry with no current
     * account replaces the stack instead of popping it.
     */
    public static final void a(MainActivity navigateOnLaunch) {
        SupercellId supercellId = SupercellId.INSTANCE;
        supercellId.setTutorialComplete$supercellId_release();
        if ((navigateOnLaunch.getBackStackSize() != 1) || !((supercellId.getSharedServices$supercellId_release().getCurrentAccount$supercellId_release() == null))) {
            navigateOnLaunch.popBackOrDismiss();
        }
        else {
            if (!(supercellId.getSharedServices$supercellId_release().getStoredAccounts().isEmpty())) {
                navigateOnLaunch.setStack(new ProfileSelectorFragment.BackStackEntry(false, false));
            }
            else {
                navigateOnLaunch.setStack(new AuthenticationFragment.BackStackEntry(false));
            }
        }
    }
    /**
     * Existing arguments are kept and extended, so only the entry under key is replaced.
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
    public static final Object f(long millis, Continuation<? super Unit> continuation) {
        // A delay of zero or less returns at once without suspending.
        return DelayKt.delay(millis, continuation);
    }
    /**
     * An existing hintText is never overwritten. The walk stops at the nearest WithHint ancestor, or
     * at the first parent that is not a View, leaving the hint unset.
     */
    public static void g(InputConnection connection, EditorInfo setHintTextFromParent, View view) {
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
     * Caller options override these defaults via putAll, and the passed map is not modified. A
     * null map throws from putAll.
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
    public static final void l(MainActivity $this$showRememberMeInfo, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        InfoDialogFragment dialogFragment = InfoDialogFragment.Factory.newInstance(ViewExtensions.frameOnScreen(view), R.layout.remember_me_info_dialog_content, false, null);
        $this$showRememberMeInfo.showDialog(dialogFragment, "popupDialog");
    }
}
