package app.sound;

import com.meldalor.kamityping.R;

/**
 * The string resources that the review prompt shows.
 */
public final class R2 {
   public static final int review_alert_title = R.string.review_alert_title;
   public static final int review_alert_message = R.string.review_alert_message;
   public static final int review_alert_yes = R.string.review_alert_yes;
   public static final int review_alert_no = R.string.review_alert_no;
   public static final int market_url = R.string.market_url;

   private R2() {
   }
}
