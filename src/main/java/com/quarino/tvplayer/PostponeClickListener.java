package com.quarino.tvplayer;

import android.content.DialogInterface;

/**
 * Hides the promotion for the next two days.
 */
final class PostponeClickListener implements DialogInterface.OnClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabsManagerActivity activity;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   PostponeClickListener(final TabsManagerActivity activity) {
      super();
      this.activity = activity;
   }


   @Override
   public void onClick(final DialogInterface dialog, final int which) {

      /**
       * Postpone the promotion for two days
       */

      UtilsActivity.postponePromo(activity.getApplicationContext());
   }
}
