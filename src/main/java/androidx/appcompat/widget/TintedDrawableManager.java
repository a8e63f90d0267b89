/*
 * Supplies a process-wide tinting helper. d() creates the single instance once, wraps the loader
 * returned by TintedDrawableLoader.c(), and installs an instance of the nested hooks class as that
 * loader's e field; a() then returns this instance. Drawable requests made through b() go straight
 * to the loader, while the hooks map known drawable resource ids to ColorStateLists built from the
 * context's theme and resources. The static helpers apply tints as PorterDuff color filters, with
 * SRC_IN as the default when no mode is given.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;

/**
 * Singleton holder pairing the instance from TintedDrawableLoader.c() with the tint hooks in class a; obtain it
 * through a(), never by constructing directly.
 */
public final class TintedDrawableManager {

    /**
     * Default blend mode that the nested d() uses when its mode argument is null.
     */
    public static final PorterDuff.Mode b = PorterDuff.Mode.SRC_IN;

    /**
     * Loader assigned once in d() and used by b() for every drawable lookup.
     */
    public TintedDrawableLoader a;
    public static TintedDrawableManager c_4;

    /**
     * a() and d() both lock the class, so concurrent first calls still create only one instance,
     * and once c_4 is set this check skips d() entirely.
     */
    @NonNull
    public static synchronized TintedDrawableManager a() {
        if (c_4 == null) {
            d();
        }
        return c_4;
    }

    /**
     * Takes the class lock and hands straight off to TintedDrawableLoader.g; the nested d() builds
     * its filter through this method.
     */
    @Nullable
    public static synchronized PorterDuffColorFilter c(int color, @NonNull PorterDuff.Mode mode) {
        return TintedDrawableLoader.g(color, mode);
    }

    /**
     * A second call finds c_4 already set and does nothing. c_4 is published before its loader and
     * hooks are filled in, but a() cannot see that half-built state because it waits on the same
     * class lock.
     */
    public static synchronized void d() {
        if (c_4 == null) {
            c_4 = new TintedDrawableManager();
            c_4.a = TintedDrawableLoader.c();
            TintedDrawableLoader resourceManager = c_4.a;
            a hooks = new a();
            // the hooks are installed under the resource manager's lock
            synchronized (resourceManager) {
                resourceManager.e = hooks;
            }
        }
    }

    /**
     * Synchronized on the instance, so loads through this manager run one at a time.
     */
    public final synchronized Drawable b(@NonNull Context context, @DrawableRes int resId) {
        return a.e(context, resId);
    }

    /**
     * Theme-driven tint lookups that the loader calls back through TintedDrawableLoader.b_2.
     */
    public static final class a implements TintedDrawableLoader.b_2 {
        public a() {
        }

        /**
         * Checks resId against the explicit ids first, then the b, e and f tables, then the
         * seek-bar thumb, in the order written, and returns the first match's list. An id found
         * nowhere yields null.
         */
        public final ColorStateList c(@NonNull Context context, int resId) {
            if (resId == R.drawable.abc_edit_text_material) {
                return context.getColorStateList(R.color.abc_tint_edittext);
            } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
                return context.getColorStateList(
                        R.color.abc_tint_switch_track);
            } else if (resId == R.drawable.abc_switch_thumb_material) {
                final int[][] states = new int[3][];
                final int[] colors = new int[3];

                final ColorStateList thumbColor =
                        ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal);
                // A stateful theme list supplies its own disabled and default colors, and
                // getColorForState falls back to 0 when no entry matches the disabled state.
                if (thumbColor != null && thumbColor.isStateful()) {
                    // If colorSwitchThumbNormal is a valid ColorStateList, extract the default
                    // and the disabled
                    states[0] = ThemeUtils.DISABLED_STATE_SET;
                    colors[0] = thumbColor.getColorForState(states[0], 0);
                    states[1] = ThemeUtils.CHECKED_STATE_SET;
                    colors[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
                    states[2] = ThemeUtils.EMPTY_STATE_SET;
                    colors[2] = thumbColor.getDefaultColor();
                } else {
                    // Else, we should use the default color filter approach.
                    states[0] = ThemeUtils.DISABLED_STATE_SET;
                    colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal);
                    states[1] = ThemeUtils.CHECKED_STATE_SET;
                    colors[1] = ThemeUtils.getThemeAttrColor(
                            context, R.attr.colorControlActivated);
                    states[2] = ThemeUtils.EMPTY_STATE_SET;
                    colors[2] = ThemeUtils.getThemeAttrColor(
                            context, R.attr.colorSwitchThumbNormal);
                }
                // ColorStateList tries entries in order, so disabled beats checked, and
                // EMPTY_STATE_SET, placed last, catches every other state.
                return new ColorStateList(states, colors);
            } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
                return b(context, ThemeUtils.getThemeAttrColor(
                        context, R.attr.colorButtonNormal));
            } else if (resId == R.drawable.abc_btn_borderless_material) {
                return b(context, Color.TRANSPARENT);
            } else if (resId == R.drawable.abc_btn_colored_material) {
                return b(context, ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
            } else if (resId == R.drawable.abc_spinner_mtrl_am_alpha
                    || resId == R.drawable.abc_spinner_textfield_background_material) {
                return context.getColorStateList(R.color.abc_tint_spinner);
            } else if (a(b, resId)) {
                return ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal);
            } else if (a(e, resId)) {
                return context.getColorStateList(R.color.abc_tint_default);
            } else if (a(f, resId)) {
                return context.getColorStateList(R.color.abc_tint_btn_checkable);
            } else if (resId == R.drawable.abc_seekbar_thumb_material) {
                return context.getColorStateList(R.color.abc_tint_seek_thumb);
            }
            return null;
        }

        /**
         * Linear scan that returns on the first match; an empty array returns false.
         */
        public static boolean a(@NonNull final int[] array, @DrawableRes final int id) {
            for (final int possibleId : array) {
                if (possibleId == id) {
                    return true;
                }
            }
            return false;
        }

        /**
         * ColorStateList picks the first matching entry, so a button that is both disabled and
         * pressed shows the disabled color. The EMPTY_STATE_SET entry comes last and serves as the
         * base-color fallback.
         */
        public static ColorStateList b(
                @NonNull final Context context, @ColorInt final int baseColor) {
            final int[][] states = new int[4][];
            final int[] colors = new int[4];
            final int colorControlHighlight = ThemeUtils.getThemeAttrColor(
                    context, R.attr.colorControlHighlight);
            final int colorButtonNormal = ThemeUtils.getDisabledThemeAttrColor(
                    context, R.attr.colorButtonNormal);

            states[0] = ThemeUtils.DISABLED_STATE_SET;
            colors[0] = colorButtonNormal;

            states[1] = ThemeUtils.PRESSED_STATE_SET;
            // Pressed and focused both show colorControlHighlight composited over baseColor. With
            // Color.TRANSPARENT as the base, as for the borderless button, the result is the
            // highlight itself.
            colors[1] = androidx.core.graphics.ColorUtils.compositeColors(colorControlHighlight, baseColor);

            states[2] = ThemeUtils.FOCUSED_STATE_SET;
            colors[2] = androidx.core.graphics.ColorUtils.compositeColors(colorControlHighlight, baseColor);

            states[3] = ThemeUtils.EMPTY_STATE_SET;
            colors[3] = baseColor;

            return new ColorStateList(states, colors);
        }

        public final int[] a = {
                R.drawable.abc_textfield_search_default_mtrl_alpha,
                R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha
        };
        /**
         * Ids tinted with the theme's colorControlNormal list.
         */
        public final int[] b = {
                R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha,
                R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha,
                R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        };
        public final int[] c_4 = {
                R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha,
                R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material,
                R.drawable.abc_text_select_handle_left_mtrl,
                R.drawable.abc_text_select_handle_middle_mtrl,
                R.drawable.abc_text_select_handle_right_mtrl
        };
        public final int[] d = {
                R.drawable.abc_popup_background_mtrl_mult,
                R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult
        };
        /**
         * Ids tinted with abc_tint_default.
         */
        public final int[] e = {
                R.drawable.abc_tab_indicator_material,
                R.drawable.abc_textfield_search_material
        };

        /**
         * Checkable button ids tinted with abc_tint_btn_checkable.
         */
        public final int[] f = {
                R.drawable.abc_btn_check_material,
                R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim,
                R.drawable.abc_btn_radio_material_anim
        };

        /**
         * Mutates the drawable first when DrawableUtils allows it, so the filter lands on this
         * drawable's own state and not on state shared with other drawables. Otherwise the filter
         * goes on the drawable as given. A null mode becomes SRC_IN.
         */
        public static void d(Drawable drawable, @ColorInt final int color,
                @Nullable PorterDuff.Mode mode) {
            if (DrawableUtils.canSafelyMutateDrawable(drawable)) {
                drawable = drawable.mutate();
            }
            drawable.setColorFilter(TintedDrawableManager.c(color, mode == null ? TintedDrawableManager.b : mode));
        }
    }

    /**
     * Applies the tint list and mode recorded in tintInfo to the drawable, resolving the color for
     * the given view state.
     */
    public static void e(@NonNull final Drawable drawable, @NonNull TintInfo tintInfo,
            @NonNull final int[] state) {
        PorterDuff.Mode mode = TintedDrawableLoader.f;
        // If mutating returns a different object, the method returns at once and leaves the
        // drawable untinted.
        if (DrawableUtils.canSafelyMutateDrawable(drawable) && drawable.mutate() != drawable) {
            return;
        }

        final boolean hasTint = tintInfo.mHasTintList;
        final boolean hasTintMode = tintInfo.mHasTintMode;

        // Either flag alone enters this branch. A mode without a tint list sets a null filter, and
        // a tint list resolves its color for state, with 0 when no entry matches.
        if (hasTint || hasTintMode) {
            final ColorStateList tintList = hasTint ? tintInfo.mTintList : null;
            // With a tint but no tint mode, the default mode from TintedDrawableLoader.f is used.
            mode = hasTintMode ? tintInfo.mTintMode : TintedDrawableLoader.f;
            drawable.setColorFilter(
                    tintList != null && mode != null
                            ? TintedDrawableLoader.g(tintList.getColorForState(state, 0),
                            mode)
                            : null);
        } else {
            // With neither flag set, any earlier filter is removed.
            drawable.clearColorFilter();
        }
    }
}
