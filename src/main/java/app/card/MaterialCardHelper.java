/*
 * Builds and keeps the drawables of a MaterialCardView and derives its padding and insets from
 * corner geometry. The constructor reads an optional corner radius from the CardView attributes
 * and passes the resulting model through setShapeAppearanceModel, which pushes it into every shape
 * drawable that exists at that moment. getCheckedLayer lazily builds a ripple, the checked-icon
 * background and a state list holding the icon, and setCheckedIcon swaps the icon layer once that
 * layer exists. updateContentPadding and wrapWithInset both use getMaxCornerCompensation, which
 * reads resolved corner sizes from cardBackground. updateDrawables installs the inset-wrapped
 * background, unless backgroundSet, and the inset-wrapped foreground.
 */
package app.card;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.google.android.material.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class MaterialCardHelper {
  /**
   * The checked icon is added under this state, so it is drawn only while the card's drawable
   * state includes state_checked.
   */
  public static final int[] checkedStateSet = new int[]{android.R.attr.state_checked};
  /**
   * About 0.7071, so 1 - cos45 is about 0.2929, the fraction of a rounded corner's radius cut off
   * along its 45 degree diagonal.
   */
  public static final double cos45 = Math.cos(Math.toRadians(45.0));
  public final MaterialCardView cardView;
  public final MaterialShapeDrawable cardBackground;
  public final MaterialShapeDrawable checkedIconBackground;
  public ShapeAppearanceModel shapeAppearanceModel;
  public ColorStateList rippleColor;
  public LayerDrawable checkedLayer;
  public Drawable checkedIcon;

  /**
   * The ripple is created once, with the rippleColor and shape model current at the first call.
   * Later shape changes reach it through setShapeAppearanceModel. The layers are stacked with the
   * ripple at the bottom and the icon on top.
   */
  public final LayerDrawable getCheckedLayer() {
    if (rippleDrawable == null) {
      rippleShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
      rippleDrawable = new RippleDrawable(rippleColor, null, rippleShapeDrawable);
    }

    if (checkedLayer == null) {
      StateListDrawable checkedIconDrawable = new StateListDrawable();
      if (this.checkedIcon != null) {
        checkedIconDrawable.addState(MaterialCardHelper.checkedStateSet, this.checkedIcon);
      }
      checkedLayer =
          new LayerDrawable(new Drawable[] {rippleDrawable, checkedIconBackground, checkedIconDrawable});
      // The icon layer at index 2 gets this id so setCheckedIcon can replace it through
      // setDrawableByLayerId. Reordering the array breaks that lookup.
      checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
    }
    return checkedLayer;
  }

  public RippleDrawable rippleDrawable;
  public MaterialShapeDrawable rippleShapeDrawable;
  /**
   * Vertical insets use 1.5 times the max elevation and horizontal insets use 1 times, giving the
   * shadow more room above and below.
   */
  private static final float CARD_VIEW_SHADOW_MULTIPLIER = 1.5f;

  public Drawable foregroundDrawable;
  public final int checkedIconMargin;
  public final int checkedIconSize;

  /**
   * Base padding for the content. updateContentPadding adds the same corner compensation to each
   * of its four sides.
   */
  public final Rect contentPadding = new Rect();

  public ColorStateList strokeColor;

  public int strokeWidth;

  /**
   * When true, updateDrawables leaves the view's current background in place.
   */
  public boolean backgroundSet = false;

  public boolean checked;

  public MaterialCardHelper(
      MaterialCardView cardView, AttributeSet attrs, int defStyleAttr) {

    int defStyleRes = R.style.Widget_MaterialComponents_CardView;

    backgroundSet = false;

    this.cardView = cardView;
    cardBackground = new MaterialShapeDrawable(cardView.getContext(), attrs, defStyleAttr, defStyleRes);
    cardBackground.initializeElevationOverlay(cardView.getContext());

    cardBackground.setShadowColor(Color.DKGRAY);
    ShapeAppearanceModel.Builder shapeAppearanceBuilder = cardBackground.getShapeAppearanceModel().toBuilder();
    TypedArray attributes =
        cardView
            .getContext()
            .obtainStyledAttributes(
                attrs, R.styleable.CardView, defStyleAttr, R.style.CardView);

    // The style's corner sizes stay unless cardCornerRadius is set. For example, 8dp sets all four
    // corners to 8dp.
    if (attributes.hasValue(R.styleable.CardView_cardCornerRadius)) {
      shapeAppearanceBuilder.setAllCornerSizes(
          attributes.getDimension(R.styleable.CardView_cardCornerRadius, 0f));
    }
    // Must exist before setShapeAppearanceModel runs so it receives the model. rippleShapeDrawable
    // is still null here and is skipped.
    checkedIconBackground = new MaterialShapeDrawable();
    setShapeAppearanceModel(shapeAppearanceBuilder.build());

    Resources resources = cardView.getResources();

    checkedIconMargin = resources.getDimensionPixelSize(R.dimen.mtrl_card_checked_icon_margin);

    checkedIconSize = resources.getDimensionPixelSize(R.dimen.mtrl_card_checked_icon_size);

    attributes.recycle();
  }

  /**
   * Gets the inset for a single corner's edges that will intersect with content that is drawn
   * inside of the card.
   *
   * @param cornerTreatment the cornerTreatment that defines the geometry of the corner's edges
   * @param interpolation the size of the corner
   * @return the amount of inset for that corner's edges for its given size
   */
  public static float getCornerEdgeInset(
      CornerTreatment cornerTreatment, float interpolation) {
    if (cornerTreatment instanceof RoundedCornerTreatment) {
      // For example, a rounded corner of size 16 gives (1 - 0.7071) * 16, about 4.69, and a cut
      // corner of size 16 gives 8.
      return (float) ((1 - cos45) * interpolation);
    } else if (cornerTreatment instanceof CutCornerTreatment) {
      return interpolation / (float) 2;
    }
    // No inset for corners that are not handled.
    return 0;
  }

  /**
   * Takes the largest inset among the four corners. For example, a top-left rounded corner of 16
   * (4.69) and three cut corners of 4 (2 each) give 4.69. Resolved sizes come from cardBackground,
   * so they depend on its current bounds.
   */
  public final float getMaxCornerCompensation() {
    float compensation =
        getCornerEdgeInset(shapeAppearanceModel.getTopLeftCorner(), cardBackground.getTopLeftCornerResolvedSize());

    compensation = Math.max(compensation, getCornerEdgeInset(shapeAppearanceModel.getTopRightCorner(), cardBackground.getTopRightCornerResolvedSize()));

    compensation = Math.max(compensation,
                 getCornerEdgeInset(shapeAppearanceModel.getBottomRightCorner(), cardBackground.getBottomRightCornerResolvedSize()));

    compensation = Math.max(compensation,
                 getCornerEdgeInset(shapeAppearanceModel.getBottomLeftCorner(), cardBackground.getBottomLeftCornerResolvedSize()));
    return compensation;
  }

  /**
   * True only when overlap prevention, a plain round-rect shape and compat padding all hold.
   */
  public final boolean shouldAddCornerPadding() {
    return (cardView.getPreventCornerOverlap() && cardBackground.isRoundRect() && cardView.getUseCompatPadding());
  }

  public void updateContentPadding() {
    // Shapes that are not a plain round rect, such as cut corners, need compensation whenever
    // overlap prevention is on.
    boolean needToAddInInsetPadding = cardView.getPreventCornerOverlap() && !cardBackground.isRoundRect();
    boolean addCornerPadding = shouldAddCornerPadding();
    float paddingInsetForInstersectingContent =
        needToAddInInsetPadding || addCornerPadding ? getMaxCornerCompensation() : 0;

    // Subtract the compat inset based on the card's corner radius.
    paddingInsetForInstersectingContent -=
        (float)
            (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()
                ? (1 - cos45) * cardView.getRadius()
                : 0);
    // The cast truncates toward zero, so 3.31 becomes 3, and a negative value such as -2.69 (cut
    // corners of 4 against radius 16) becomes -2.
    int element = (int) paddingInsetForInstersectingContent;

    cardView.setContentPadding(
        contentPadding.left + element, contentPadding.top + element, contentPadding.right + element, contentPadding.bottom + element);
  }

  /**
   * Without compat padding both insets are 0. With max elevation 4 and no corner padding, the
   * vertical inset is ceil(6) = 6 and the horizontal inset is 4. Adding a compensation of 4.69
   * gives 11 and 9.
   */
  public final InsetCardDrawable wrapWithInset(Drawable drawable) {
    int horizontalInset = 0;
    int verticalInset = 0;
    if (cardView.getUseCompatPadding()) {
      verticalInset =
          (int)
              Math.ceil(
                  cardView.getMaxCardElevation() * CARD_VIEW_SHADOW_MULTIPLIER
                      + (shouldAddCornerPadding() ? getMaxCornerCompensation() : 0));
      horizontalInset =
          (int)
              Math.ceil(
                  cardView.getMaxCardElevation()
                      + (shouldAddCornerPadding() ? getMaxCornerCompensation() : 0));
    }
    return new InsetCardDrawable(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
  }

  /**
   * Background and foreground get the same insets, so the ripple and checked layers line up with
   * the card shape.
   */
  public void updateDrawables() {
    if (!backgroundSet) {
      cardView.setBackground(wrapWithInset(cardBackground));
    }

    cardView.setForeground(wrapWithInset(foregroundDrawable));
  }

  /**
   * mutate() keeps the tint from spreading to other drawables that share the icon's state. The
   * tint is checkedIconTint as it stands at this call. Before getCheckedLayer has run, the icon is
   * only stored and is picked up when the layer is built.
   */
  public void setCheckedIcon(Drawable icon) {
    checkedIcon = icon;
    if (icon != null) {
      checkedIcon = icon.mutate();

      checkedIcon.setTintList(checkedIconTint);
    }
    if (checkedLayer != null) {
      StateListDrawable checkedIconDrawable = new StateListDrawable();
      if (this.checkedIcon != null) {
        checkedIconDrawable.addState(checkedStateSet, this.checkedIcon);
      }
      checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, checkedIconDrawable);
    }
  }

  /**
   * Shadow bitmap drawing is enabled only for shapes that are not a plain round rect.
   * rippleShapeDrawable is updated only after getCheckedLayer has created it.
   */
  public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearanceModel = shapeAppearanceModel;
    cardBackground.setShapeAppearanceModel(shapeAppearanceModel);
    cardBackground.setShadowBitmapDrawingEnable(!cardBackground.isRoundRect());
    if (checkedIconBackground != null) {
      checkedIconBackground.setShapeAppearanceModel(shapeAppearanceModel);
    }
    if (rippleShapeDrawable != null) {
      rippleShapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
    }
  }

  /**
   * Read only by setCheckedIcon, so changing it does not retint an icon that is already set.
   */
  public ColorStateList checkedIconTint;
}
