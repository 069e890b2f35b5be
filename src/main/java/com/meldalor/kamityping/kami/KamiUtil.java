/*
 * Static helpers: one maps a time value to a ranked Kami, one maps a category id to a display
 * name, and one builds a unique name from the clock and random letters. The category ids follow
 * the same 0 to 7 numbering that KamiLoader uses to choose its word files. An unknown id yields an
 * empty name here, while the loader falls back to the English file.
 */
package com.meldalor.kamityping.kami;

import java.util.Random;

import kotlin.Triple;
import kotlin.ranges.IntRange;

/**
 * [getKamiForTime]
 * 時間が与えられたときに、それに対応する神を返す
 */
public final class KamiUtil {

    public static Kami getKamiForTime(float time) {
        // The level is time multiplied by 1000, divided by 60 and then by 100, which amounts to
        // time divided by 6; for time 45 this gives 45000, 750, 7.5 and level 7.
        float delta = 1000 * time;
        double s = delta / 60;
        // The int cast truncates toward zero, so any time strictly between -6 and 6 gives level 0.
        // NaN also gives 0, and a value too large for int is clamped to Integer.MAX_VALUE.
        int i = (int) (s / 100);
        Triple pair;
        // Levels 0 to 66 each have their own entry and every level from 67 up shares the last one;
        // several entries carry an empty reading.
        if (i == 0) {
            pair = new Triple("(＾ω＾#)", "", i);
        } else if (i == 1) {
            pair = new Triple("(＾ω＾；)", "", i);
        } else if (i == 2) {
            pair = new Triple("(＾ω＾)←これ", "", i);
        } else if (i == 3) {
            pair = new Triple("⊂二（＾ω＾  ）二二二⊃", "", i);
        } else if (i == 4) {
            pair = new Triple("!!(°∀°)", "", i);
        } else if (i == 5) {
            pair = new Triple("巫女志願", "みこしがん", i);
        } else if (i == 6) {
            pair = new Triple("巫女見習い", "みこみならい", i);
        } else if (i == 7) {
            pair = new Triple("巫女初級", "みこしょきゅう", i);
        } else if (i == 8) {
            pair = new Triple("巫女中級", "みこちゅうきゅう", i);
        } else if (i == 9) {
            pair = new Triple("巫女上級", "みこじょうきゅう", i);
        } else if (i == 10) {
            pair = new Triple("素戔男尊", "スサノオ", i);
        } else if (i == 11) {
            pair = new Triple("月読尊", "ツクヨミ", i);
        } else if (i == 12) {
            pair = new Triple("天照大神", "アマテラス", i);
        } else if (i == 13) {
            pair = new Triple("伊邪那美", "イザナミ", i);
        } else if (i == 14) {
            pair = new Triple("伊弉諾", "イザナギ", i);
        } else if (i == 15) {
            pair = new Triple("阿夜訶志古泥神", "アヤカシコネ", i);
        } else if (i == 16) {
            pair = new Triple("於母陀流神", "オモダル", i);
        } else if (i == 17) {
            pair = new Triple("大苫邊尊", "オホトノベ", i);
        } else if (i == 18) {
            pair = new Triple("大戸之道尊", "オホトノヂ", i);
        } else if (i == 19) {
            pair = new Triple("活杙神", "イクグヒ", i);
        } else if (i == 20) {
            pair = new Triple("角杙神", "ツノグヒ", i);
        } else if (i == 21) {
            pair = new Triple("須比智邇神", "スヒヂニ", i);
        } else if (i == 22) {
            pair = new Triple("宇比邇神", "ウヒヂニ", i);
        } else if (i == 23) {
            pair = new Triple("豊雲野神", "トヨクモノ", i);
        } else if (i == 24) {
            pair = new Triple("国之常立神", "クニノトコタチ", i);
        } else if (i == 25) {
            pair = new Triple("天之常立神", "アマノトコタチ", i);
        } else if (i == 26) {
            pair = new Triple("宇摩志阿斯訶備比古遅神", "ウマシアシカビヒコヂ", i);
        } else if (i == 27) {
            pair = new Triple("神産巣日神", "カミムスビ", i);
        } else if (i == 28) {
            pair = new Triple("高御産巣日神", "タカミムスビ", i);
        } else if (i == 29) {
            pair = new Triple("天之御中主神", "アメノミナカヌシ", i);
        } else if (i == 30) {
            pair = new Triple("天地開闢", "てんちかいびゃく", i);
        } else if (i == 31) {
            pair = new Triple("海闊天空", "かいかつてんくう", i);
        } else if (i == 32) {
            pair = new Triple("百花繚乱", "ひゃっかりょうらん", i);
        } else if (i == 33) {
            pair = new Triple("天衣無縫", "てんいむほう", i);
        } else if (i == 34) {
            pair = new Triple("電光石火", "でんこうせっか", i);
        } else if (i == 35) {
            pair = new Triple("狂喜乱舞", "きょうきらんぶ", i);
        } else if (i == 36) {
            pair = new Triple("威風堂堂", "いふうどうどう", i);
        } else if (i == 37) {
            pair = new Triple("竜跳虎臥", "りゅうちょうこが", i);
        } else if (i == 38) {
            pair = new Triple("天姿国色", "てんしこくしょく", i);
        } else if (i == 39) {
            pair = new Triple("国士無双", "こくしむそう", i);
        } else if (i == 40) {
            pair = new Triple("海内無双", "かいだいむそう", i);
        } else if (i == 41) {
            pair = new Triple("空前絶後", "くうぜんぜつご", i);
        } else if (i == 42) {
            pair = new Triple("森羅万象", "しんらばんしょう", i);
        } else if (i == 43) {
            pair = new Triple("現世", "うつしよ", i);
        } else if (i == 44) {
            pair = new Triple("常世", "とこよ", i);
        } else if (i == 45) {
            pair = new Triple("黄泉", "よみ", i);
        } else if (i == 46) {
            pair = new Triple("光", "ひかり", i);
        } else if (i == 47) {
            pair = new Triple("闇", "やみ", i);
        } else if (i == 48) {
            pair = new Triple("夢", "ゆめ", i);
        } else if (i == 49) {
            pair = new Triple("カオス", "かおす", i);
        } else if (i == 50) {
            pair = new Triple("異世界創世 ガイア", "", i);
        } else if (i == 51) {
            pair = new Triple("異世界創世 ウラノス", "", i);
        } else if (i == 52) {
            pair = new Triple("異世界創世 クロノス", "", i);
        } else if (i == 53) {
            pair = new Triple("異世界創世 レア", "", i);
        } else if (i == 54) {
            pair = new Triple("異世界神柱 ハデス", "", i);
        } else if (i == 55) {
            pair = new Triple("異世界神柱 ディオニュソス", "", i);
        } else if (i == 56) {
            pair = new Triple("異世界神柱 ヘスティア", "", i);
        } else if (i == 57) {
            pair = new Triple("異世界神柱 ポセイドン", "", i);
        } else if (i == 58) {
            pair = new Triple("異世界神柱 ヘルメス", "", i);
        } else if (i == 59) {
            pair = new Triple("異世界神柱 ヘパイストス", "", i);
        } else if (i == 60) {
            pair = new Triple("異世界神柱 デメテル", "", i);
        } else if (i == 61) {
            pair = new Triple("異世界神柱 アルテミス", "", i);
        } else if (i == 62) {
            pair = new Triple("異世界神柱 アレス", "", i);
        } else if (i == 63) {
            pair = new Triple("異世界神柱 アプロディーテ", "", i);
        } else if (i == 64) {
            pair = new Triple("異世界神柱 アポロ", "", i);
        } else if (i == 65) {
            pair = new Triple("異世界神柱 アテナ", "", i);
        } else if (i == 66) {
            pair = new Triple("異世界神柱 ヘラ", "", i);
        } else if (i >= 67) {
            pair = new Triple("異世界神柱 ゼウス", "", i);
        } else {
            pair = new Triple("", "", -1);
        }
        String first = (String) pair.getFirst();
        String second = (String) pair.getSecond();
        // The level was boxed into the Triple, so it is read back through Number.
        int third = ((Number) pair.getThird()).intValue();
        return new Kami(first, second, third);
    }

    /**
     * Returns the label for a category id, or an empty string for any id outside 0 to 7.
     */
    public static String getLanguageName(int category) {
        switch (category) {
            case 0:
                return "日本語 - 単語";
            case 1:
                return "한국어";
            case 2:
                return "English";
            case 3:
                return "中文";
            case 4:
                return "日本語 - 文章";
            case 5:
                return "難読漢字";
            case 6:
                return "ことわざ";
            case 7:
                return "俳句";
            default:
                return "";
        }
    }

    /**
     * Produces the current millisecond count, an underscore and 12 random ASCII letters, such as
     * the digits followed by "_qWeRtYuIoPaS". Two calls in the same millisecond collide only if
     * all 12 letters match.
     */
    public static String createUniqueName() {
        String str = randomLetters(12);
        String uniqueName = String.valueOf(System.currentTimeMillis()) + "_" + str;
        return uniqueName;
    }

    private static String randomLetters(int length) {

        String str = "";
        int index = 0;
        while (index < length) {
            ++index;
            // Each pass picks one of the 52 letters uniformly, with lower case at indices 0 to 25
            // and upper case at 26 to 51.
            int i = randomInt(new IntRange(0, 51));

            String sub = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(i, i + 1);
            str += sub;
        }
        return str;
    }

    private static int randomInt(IntRange range) {
        Random random = new Random();
        // The range width is end + 1 - start, so for 0..51 this is nextInt(52) plus 0, giving 0 to
        // 51 inclusive; a new Random is built on every call.
        return random.nextInt(range.getEndInclusive().intValue() + 1 - range.getStart().intValue()) + range.getStart().intValue();
    }
}
