package com.quarino.tvplayer;

import android.content.DialogInterface;

/**
 * Confirms the changelog and records the current channel version.
 */
final class ChangelogOkListener implements DialogInterface.OnClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final ChangelogTask task;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ChangelogOkListener(final ChangelogTask task) {
      super();
      this.task = task;
   }


   @Override
   public void onClick(final DialogInterface dialog, final int which) {

      /**
       * Update Channels version
       */

      task.channelsTab.updateChannelsVersion(TabsManagerActivity.channelsVersion);
      // The version is saved first, so the changelog is not shown again for this version even if
      // the dialog fails to close.
      dialog.cancel();
   }
}
