// Stand-in for the Material Components R class (com.google.android.material.R), written for this
// project: only the two attr ids ThemeOverlayHelper reads. The app's resources define neither
// attribute, so both are 0 (no attribute) and lookups of them find nothing.
package com.google.android.material;

public final class R {
    public static final class attr {
        public static final int theme = 0;
        public static final int materialThemeOverlay = 0;
    }
}
