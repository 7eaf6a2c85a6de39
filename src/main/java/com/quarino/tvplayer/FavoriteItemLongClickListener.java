package com.quarino.tvplayer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press records the row and opens its context menu.
 */
final class FavoriteItemLongClickListener implements AdapterView.OnItemLongClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabFavorites favorites;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   FavoriteItemLongClickListener(final TabFavorites favorites) {
      super();
      this.favorites = favorites;
   }


   @Override
   public boolean onItemLongClick(final AdapterView<?> parent, final View v,
       final int position, final long id) {

      // The position is kept because the context-menu handler needs it to know which favorite to
      // act on.
      favorites.selectedPosition = position;
      favorites.listView.showContextMenu();
      // Returning true consumes the event, so no normal click follows the long press.
      return true;
   }
}
