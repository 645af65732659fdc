package com.calvilix.ktv.defaultview;

/**
 * Marker interface.
 */
public interface TouchAware {
}
