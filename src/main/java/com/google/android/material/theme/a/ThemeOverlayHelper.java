/*
 * Wraps a view's context in a theme taken from materialThemeOverlay, then layers the view's own
 * theme attribute on top. readThemeId finds the overlay, createThemedContext decides whether to
 * wrap, and readOverlayThemeId supplies the extra style. When nothing needs wrapping, the caller's
 * context comes back unchanged.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayHelper {
  private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};
  private static final int[] OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};

  /**
   * Index 0 (android:theme) wins; the R.attr.theme value at index 1 is used only when it
   * is 0. Returns 0 when neither is set.
   */
  private static int readOverlayThemeId(Context context, AttributeSet attrs) {
    TypedArray instantiatedAttrs = context.obtainStyledAttributes(attrs, THEME_ATTRS);
    int themeOverlay = instantiatedAttrs.getResourceId(0, 0);
    int widgetThemeOverlay = instantiatedAttrs.getResourceId(1, 0);
    instantiatedAttrs.recycle();
    return themeOverlay == 0 ? widgetThemeOverlay : themeOverlay;
  }

  private static int readThemeId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray instantiatedAttrs =
        context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    int theme = instantiatedAttrs.getResourceId(0, 0);
    instantiatedAttrs.recycle();
    return theme;
  }

  public static Context createThemedContext(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    // Looks up materialThemeOverlay in attrs, then the defStyleAttr theme attribute, then
    // defStyleRes; 0 means none of them set it.
    int themeId = readThemeId(context, attrs, defStyleAttr, defStyleRes);

    // Skip wrapping if the context is already themed with the same resource
    boolean viewAlreadyHasTheme = context instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) context).getThemeResId() == themeId;
    // For example, a themeId of 0 returns the original context, and so does a wrapper already
    // holding that same id, which avoids wrapping it twice.
    if (themeId != 0 && !viewAlreadyHasTheme) {
      Context wrappedContext = new ContextThemeWrapper(context, themeId);

      int themeOverlayId = readOverlayThemeId(context, attrs);
      if (themeOverlayId != 0) {
        // Passing force=true lets the view's explicit theme override values from the
        // materialThemeOverlay base.
        wrappedContext.getTheme().applyStyle(themeOverlayId, true);
      }
      return wrappedContext;
    }
    return context;
  }
}
