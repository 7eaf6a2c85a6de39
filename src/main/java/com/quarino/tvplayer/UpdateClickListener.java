/*
 * Handles the update button of a dialog. It starts an update thread with values from
 * TabsManagerActivity's static fields, opens the download URL in a viewer, and closes the
 * activity.
 */
package com.quarino.tvplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateClickListener implements DialogInterface.OnClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabsManagerActivity activity;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   UpdateClickListener(final TabsManagerActivity activity) {
      super();
      this.activity = activity;
   }


   @Override
   public void onClick(final DialogInterface dialog, final int which) {
      // The package name is passed as the apkPath argument.
      UtilsActivity.launchUpdateTask(
          TabsManagerActivity.apkFileName,
          activity.getPackageName(),
          TabsManagerActivity.sdCard,
          TabsManagerActivity.downloadUrl);

      final Uri uri = Uri.parse(TabsManagerActivity.downloadUrl);
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
      // Closing the activity does not stop the update thread started above.
      activity.finish();
   }
}
