package com.calvilix.imi.ktv.resources;

// Raw resource id.
public final class ResIdsGroupC {
    /**
     * Compile-time constant: code using it inlines the value, so changing it needs dependents
     * recompiled.
     */
    public static final int resId = 2131492960;
}
