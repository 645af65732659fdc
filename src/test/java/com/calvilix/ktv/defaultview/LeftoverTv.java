package com.calvilix.ktv.defaultview;

/** The video view of the MainActivity an earlier test started: the tests of a run share one JVM and main looper. */
public final class LeftoverTv {
    private LeftoverTv() {
    }

    /**
     * Stops its watchdog thread and drops what it queued for the view. That real-time thread would otherwise go on
     * resuming the view's player (message 6), whose song then ends within a later test and plays that test's queue.
     */
    public static void stop() {
        KtvMinVideoView left = KtvMinVideoView.getmInstance();
        if (left != null) {
            left.setIsover(false);
            left.playHandler.removeCallbacksAndMessages(null);
        }
    }
}
