/*
 * Two consecutive integer constants, used as resource identifiers.
 */
package com.calvilix.imi.ktv.resources;

// Raw resource ids.
public final class ResIdsGroupA {
    public static final int firstResId = 2131231692;
    public static final int secondResId = 2131231693;
}
