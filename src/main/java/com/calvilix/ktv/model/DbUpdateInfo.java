package com.calvilix.ktv.model;

/**
 * Passed to MainActivity.notifyUpdateDb when the song database has been updated; no member is read.
 */
public class DbUpdateInfo {
}
