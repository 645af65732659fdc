package com.calvilix.ktv.view.manager;

/**
 * Scoring mode: turns each one-second volume reading into a running score from 0 to 100. The
 * score is shown both as the total and as the match percentage.
 */
public class ScoreAssessmentManager {

    /**
     * Rates the reading (twice the volume, at most 100, so 40 gives 80 and 50 or more gives 100)
     * and folds it into the score so far, the newest reading weighing a quarter. The first
     * reading of a song (score 0) is taken as it is.
     */
    public static int evaluatingScore(double volume, int currentScore) {
        int rating = (int) Math.round(volume * 2);
        if (rating > 100) {
            rating = 100;
        } else if (rating < 0) {
            rating = 0;
        }
        if (currentScore <= 0) {
            return rating;
        }
        return (currentScore * 3 + rating) / 4;
    }
}
