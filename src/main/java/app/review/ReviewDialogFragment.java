/*
 * Shows a confirmation dialog asking the user to leave a review, with its texts and a store URL
 * passed in as fragment arguments by Companion.newInstance. Pressing the positive button opens the
 * URL with an ACTION_VIEW intent limited to the com.android.vending package. It then records the
 * "ShowedAReviewlert" flag in the default shared preferences and notifies the listener. The
 * listener is the host activity; onAttach captures it only if it implements ReviewListener, and
 * onDetach drops it. The negative button only dismisses the dialog.
 */
package app.review;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ReviewDialogFragment extends DialogFragment {
   private HashMap viewCache;
   private ReviewDialogFragment.ReviewListener listener;
   /**
    * Static factory holder through which callers reach newInstance.
    */
   public static final ReviewDialogFragment.Companion companion = new ReviewDialogFragment.Companion(null);

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   public final ReviewDialogFragment.ReviewListener getListener() {
      return this.listener;
   }

   /**
    * Reads the five strings newInstance stored. A null title throws a NullPointerException, while
    * the other strings go to the builder unchecked. With no arguments at all, it throws a
    * RuntimeException instead of returning a dialog.
    */
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      Bundle arguments = this.getArguments();
      if (arguments != null) {
         String title = arguments.getString("title");
         String message = arguments.getString("message");
         String done = arguments.getString("done");
         String cancel = arguments.getString("cancel");
         // Final so the click listener can capture it; Uri.parse runs only when the button is
         // pressed.
         final String url = arguments.getString("url");
         if (title == null) {
            Intrinsics.throwNpe();
         }

         if (builder.setTitle(title).setMessage(message).setPositiveButton(done, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent(Intent.ACTION_VIEW);
               intent.setData(Uri.parse(url));
               // With the package set, the intent resolves only to that app; if no activity
               // matches, startActivity throws ActivityNotFoundException and the preference write
               // and listener call below do not run.
               intent.setPackage("com.android.vending");
               ReviewDialogFragment.this.startActivity(intent);
               SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ReviewDialogFragment.this.getActivity());
               if (preferences != null) {
                  // Must match the key ReviewPrompt.showReviewIfDue reads; once true, scheduled
                  // prompts stop for good.
                  preferences.edit().putBoolean("ShowedAReviewlert", true).apply();
               }

               ReviewDialogFragment.ReviewListener reviewListener = ReviewDialogFragment.this.getListener();
               if (reviewListener != null) {
                  reviewListener.onReviewAccepted();
               }

            }
         }).setNegativeButton(cancel, null) != null) {
            Dialog dialog = builder.create();
            Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
            return dialog;
         }
      }

      throw new RuntimeException("ReviewDialogFragment\u306b\u3066arguments\u304cnull!");
   }

   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      // A host activity that implements ReviewListener is notified on acceptance.
      if (context instanceof ReviewDialogFragment.ReviewListener) {
         this.listener = (ReviewDialogFragment.ReviewListener)context;
      }
   }

   public void onDetach() {
      super.onDetach();
      // Cleared so a detached fragment keeps no reference to the old activity and getListener
      // returns null.
      this.listener = null;
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Rejects any null argument up front, then stores each under the key onCreateDialog reads;
       * done and cancel become the positive and negative button labels.
       */
      public final ReviewDialogFragment newInstance(String title, String message, String done, String cancel, String url) {
         Intrinsics.checkNotNullParameter(title, "title");
         Intrinsics.checkNotNullParameter(message, "message");
         Intrinsics.checkNotNullParameter(done, "done");
         Intrinsics.checkNotNullParameter(cancel, "cancel");
         Intrinsics.checkNotNullParameter(url, "url");
         ReviewDialogFragment fragment = new ReviewDialogFragment();
         Bundle bundle = new Bundle();
         bundle.putString("title", title);
         bundle.putString("message", message);
         bundle.putString("cancel", cancel);
         bundle.putString("done", done);
         bundle.putString("url", url);
         fragment.setArguments(bundle);
         return fragment;
      }

      /**
       * The marker argument is ignored; this only delegates to the private constructor so the
       * static companion field can be built.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Implemented by a host activity to learn that the positive button was pressed.
    */
   public interface ReviewListener {
      void onReviewAccepted();
   }
}
