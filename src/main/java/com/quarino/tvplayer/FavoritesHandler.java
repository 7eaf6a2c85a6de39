package com.quarino.tvplayer;

import android.os.Handler;
import android.os.Message;

/**
 * Receives loader results for the favorites tab on the thread that created it.
 */
final class FavoritesHandler extends Handler {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabFavorites favorites;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   FavoritesHandler(final TabFavorites favorites) {
      super();
      this.favorites = favorites;
   }


   @Override
   public void handleMessage(final Message message) {
      // message.obj must be a String, or the cast throws; only "SUCCESS" rebuilds the list.
      if (((String) message.obj).equals("SUCCESS")) {
         favorites.favoriteChannels = favorites.getFavorites();
         favorites.showFavorites();
      }
      // The progress dialog is dismissed only when favorites changed, the only case in which it
      // was shown for a reload.
      if (TabChannels.favoritesChanged) {
         if (favorites.progressDialog != null) favorites.progressDialog.dismiss();
      }
   }
}
