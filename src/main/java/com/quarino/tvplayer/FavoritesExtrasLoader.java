package com.quarino.tvplayer;

import android.os.Bundle;

/**
 * Reads the launch extras into the favorites tab before loading the favorites.
 */
final class FavoritesExtrasLoader implements Runnable {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabFavorites favorites;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   FavoritesExtrasLoader(final TabFavorites favorites) {
      super();
      this.favorites = favorites;
   }


   @Override
   public void run() {

      Bundle extras;
      // The extras must be present, or getExtras returns null and the next line throws.
      extras = favorites.getSherlockActivity().getIntent().getExtras();
      favorites.setFlash = extras.getString("setFlash");
      // getInt returns 0 for a missing key.
      favorites.channelsVersion = extras.getInt("channelsVersion");
      favorites.mChannelsVersion = extras.getInt("mChannelsVersion");
      favorites.cargarFavoritos();
   }
}
