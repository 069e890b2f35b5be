package com.meldalor.kamityping;

/**
 * The view ids that the screens look up, each the layout id of the same name.
 */
public final class ViewIds {
    public static final int adView = R.id.adView;
    public static final int backButton = R.id.backButton;
    public static final int background = R.id.background;
    public static final int bestScoreText = R.id.bestScoreText;
    public static final int clickSoundSwitch = R.id.clickSoundSwitch;
    public static final int feedbackButton = R.id.feedbackButton;
    public static final int graphButton = R.id.graphButton;
    public static final int kotodamaButton = R.id.kotodamaButton;
    public static final int levelText = R.id.levelText;
    public static final int mikoSwitch = R.id.mikoSwitch;
    public static final int netRankingText = R.id.netRankingText;
    public static final int nextButton = R.id.nextButton;
    public static final int openSiteButton = R.id.openSiteButton;
    public static final int prevButton = R.id.prevButton;
    public static final int progressBar = R.id.progressBar;
    public static final int rankingButton = R.id.rankingButton;
    public static final int rankingList = R.id.rankingList;
    public static final int resultMessageText = R.id.resultMessageText;
    public static final int retryButton = R.id.retryButton;
    public static final int rubyText = R.id.rubyText;
    public static final int settingsButton = R.id.settingsButton;
    public static final int shareButton = R.id.shareButton;
    public static final int soundSwitch = R.id.soundSwitch;
    public static final int startButton = R.id.startButton;
    public static final int titleText = R.id.titleText;
    public static final int webPageButton = R.id.webPageButton;
    public static final int wpmText = R.id.wpmText;

    private ViewIds() {
    }
}
