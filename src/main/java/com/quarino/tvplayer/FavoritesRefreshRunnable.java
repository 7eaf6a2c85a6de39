package com.quarino.tvplayer;

/**
 * Reloads the favorites list when it is run.
 */
final class FavoritesRefreshRunnable implements Runnable {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabFavorites favorites;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   FavoritesRefreshRunnable(final TabFavorites favorites) {
      super();
      this.favorites = favorites;
   }


   @Override
   public void run() {
      favorites.cargarFavoritos();
   }
}
