/*
 * Decides when to show the review dialog and builds it from the given activity's string resources.
 * showReview shows it on every call. showReviewIfDue counts calls in a static counter and shows
 * the dialog on a fixed cycle, stopping once the flag written by ReviewDialogFragment's positive
 * button is set. The dialog is added to the activity's fragment manager under the tag
 * "reviewDialogFragment".
 */
package app.review;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.meldalor.kamityping.R;
import kotlin.jvm.internal.Intrinsics;

public final class ReviewPrompt {
   /**
    * Static, so it is shared by all callers and starts again from zero in a new process; it only
    * advances while the flag is unset.
    */
   private static int launchCount;
   public static final ReviewPrompt instance = new ReviewPrompt();

   private ReviewPrompt() {
   }

   private final void showDialog(Activity rootActivity) {
      ReviewDialogFragment.Companion factory = ReviewDialogFragment.companion;
      String title = rootActivity.getString(R.string.review_alert_title);
      Intrinsics.checkNotNullExpressionValue(title, "rootActivity.getString(R…acme_review_alert_title)");
      String message = rootActivity.getString(R.string.review_alert_message);
      Intrinsics.checkNotNullExpressionValue(message, "rootActivity.getString(R…acme_review_alert_message)");
      String yes = rootActivity.getString(R.string.review_alert_yes);
      Intrinsics.checkNotNullExpressionValue(yes, "rootActivity.getString(R….acme_review_alert_yes)");
      String no = rootActivity.getString(R.string.review_alert_no);
      Intrinsics.checkNotNullExpressionValue(no, "rootActivity.getString(R…g.acme_review_alert_no)");
      String marketUrl = rootActivity.getString(R.string.market_url);
      Intrinsics.checkNotNullExpressionValue(marketUrl, "rootActivity.getString(R.string.acme_market_url)");
      factory.newInstance(title, message, yes, no, marketUrl).show(rootActivity.getFragmentManager(), "reviewDialogFragment");
   }

   public final void showReview(Activity rootActivity) {
      Intrinsics.checkNotNullParameter(rootActivity, "rootActivity");
      this.showDialog(rootActivity);
   }

   // Shows the dialog on calls where the counter modulo interval equals offset, until the user accepted once.
   public final void showReviewIfDue(Activity rootActivity, int interval, int offset) {
      Intrinsics.checkNotNullParameter(rootActivity, "rootActivity");
      if (!PreferenceManager.getDefaultSharedPreferences(rootActivity).getBoolean("ShowedAReviewlert", false)) {
         int count = ++launchCount;
         // Example: with interval 5 and offset 0, the dialog shows on the 5th, 10th, … counted
         // call. With a positive interval, an offset equal to or above it never matches, and an
         // interval of 0 throws ArithmeticException.
         if (count % interval == offset) {
            this.showDialog(rootActivity);
         }

      }
   }
}
