package com.calvilix.ktv.playback;

/**
 * Told when the user picks another language; the value indexes the language list.
 */
public interface LanguageListener {
    public void notifyLanguage(int witch);
}
