/*
 * Builds the result message shown after a game from a score rank and the game's correct rate and
 * miss count, using format strings the caller supplies. The first line reports a new record or the
 * rank reached, the next gives the correct rate with two decimals, and the last is a perfect,
 * few-miss or many-miss message chosen by the rate.
 */
package com.meldalor.kamityping.kami;

import com.meldalor.kamityping.ResultActivity;

import org.jetbrains.annotations.NotNull;

public final class ResultTextFormatter {
    @NotNull
    public static final ResultTextFormatter instance = new ResultTextFormatter();

    @NotNull
    public final String formatResult(@NotNull ScoreType scoreType, @NotNull ResultActivity.ResultParams gameResult,
            @NotNull String yourBestText, @NotNull String newRecordText, @NotNull String perfectText,
            @NotNull String fewMissText, @NotNull String manyMissText) {
        StringBuilder sb = new StringBuilder();
        // UPDATED_BEST1 uses the new-record text, ranks 2 to 10 put their score into yourBestText,
        // and DEFAULT adds no line.
        if (ScoreType.UPDATED_BEST1 == scoreType) {
            sb.append(newRecordText + "\n");
        } else if (ScoreType.DEFAULT != scoreType) {
            sb.append(String.format(yourBestText, Integer.valueOf(scoreType.getScore())) + "\n");
        }
        sb.append(String.format("\u6b63\u89e3\u7387 %.2f", Float.valueOf(gameResult.getCorrectRate())) + "%\n");
        // The cast truncates toward zero: 99.9 gives 99 and the few-miss text, 100.0 gives the
        // perfect text, and anything under 90 gives the many-miss text.
        int rate = (int) gameResult.getCorrectRate();
        String missText;
        if (rate == 100) {
            missText = perfectText + "\n";
        } else if (90 <= rate && rate < 100) {
            missText = String.format(fewMissText, String.valueOf(gameResult.getMissTotal())) + "\n";
        } else {
            missText = String.format(manyMissText, String.valueOf(gameResult.getMissTotal())) + "\n";
        }
        sb.append(missText);
        // Drops the final newline and any other surrounding whitespace.
        return kotlin.text.StringsKt.trim(sb.toString()).toString();
    }

    public final boolean isTopRecord(@NotNull ScoreType scoreType) {
        // True only for the top three ranks.
        switch (scoreType) {
            case UPDATED_BEST1:
            case UPDATED_BEST2:
            case UPDATED_BEST3:
                return true;
            default:
                return false;
        }
    }

    private ResultTextFormatter() {
        super();
    }

    public static enum ScoreType {
        UPDATED_BEST1(1),
        UPDATED_BEST2(2),
        UPDATED_BEST3(3),
        UPDATED_BEST4(4),
        UPDATED_BEST5(5),
        UPDATED_BEST6(6),
        UPDATED_BEST7(7),
        UPDATED_BEST8(8),
        UPDATED_BEST9(9),
        UPDATED_BEST10(10),
        /**
         * DEFAULT's -1 is never formatted, since formatResult adds no best line for it.
         */
        DEFAULT(-1);
        private final int score;

        public final int getScore() {
            return score;
        }

        ScoreType(int score) {
            this.score = score;
        }
    }
}
