package com.calvilix.imi.ktv.attrs;

import com.tw.chan.ktv.R;

/**
 * Attribute id tables of the custom views, for obtainStyledAttributes.
 */
public class AttrIdTable {
    /**
     * VoiceLineView attributes by index: 0 wave step, 1 refresh interval, 2 volume range, 3 line
     * colour, 4 line height, 5 bar height, 6 bar gap, 7 bar width, 8 sensitivity, 9 mode,
     * 10 wave colour.
     */
    public static final int[] voiceLineViewAttrs = {
            R.attr.vlv00WaveStep,
            R.attr.vlv01RefreshInterval,
            R.attr.vlv02VolumeRange,
            R.attr.vlv03LineColor,
            R.attr.vlv04LineHeight,
            R.attr.vlv05BarHeight,
            R.attr.vlv06BarGap,
            R.attr.vlv07BarWidth,
            R.attr.vlv08Sensitivity,
            R.attr.vlv09Mode,
            R.attr.vlv10WaveColor
    };
}
