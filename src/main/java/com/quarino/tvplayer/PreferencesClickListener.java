package com.quarino.tvplayer;

import android.content.DialogInterface;
import android.content.Intent;

final class PreferencesClickListener implements DialogInterface.OnClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabChannels channels;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   PreferencesClickListener(final TabChannels channels) {
      super();
      this.channels = channels;
   }


   @Override
   public void onClick(final DialogInterface dialog, final int id) {
      // The dialog is closed before the preferences screen opens.
      dialog.cancel();

      /**
       * Open preferences
       */

      final Intent preferencesIntent =
          new Intent(channels.getSherlockActivity(), PreferencesActivity.class);
      // Passing "noFlash" as false tells PreferencesActivity it was opened from this dialog, not
      // because Flash is missing.
      preferencesIntent.putExtra("noFlash", false);
      // The result comes back to TabChannels.onActivityResult with request code 1.
      channels.startActivityForResult(preferencesIntent, 1); // request code 1
   }
}
