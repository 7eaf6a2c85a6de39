package com.quarino.tvplayer;

import android.view.View;
import android.widget.ImageView;

/**
 * Toggles a channel between favorite and not favorite, keeping the star icon, the stored favorites
 * and the in-memory flag consistent.
 */
final class FavoriteStarClickListener implements View.OnClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final ChannelListAdapter adapter;
   /**
    * Position (in a list, adapter, etc.)
    */
   private final int position;
   /**
    * Final reference to fav instance
    * inside getView() method.
    */
   private final ImageView starView;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   FavoriteStarClickListener(
       final ChannelListAdapter adapter,
       final int position,
       final ImageView starView) {
      super();
      this.adapter = adapter;
      this.position = position;
      this.starView = starView;
   }


   /* (non-Javadoc)
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
   @Override
   public void onClick(final View v) {

      if (adapter.channelsTab.channelList.get(position).favorite) {

         starView.setImageResource(R.drawable.silver_star);

         // Favorites are stored by channel name, so two channels with the same name share one
         // favorite entry.
         adapter.channelsTab.removeFavorite(adapter.channelsTab.channelList.get(position).channelName);

         // The flag tells TabFavorites to reload when the user switches to that tab.
         TabChannels.favoritesChanged = true;
         adapter.channelsTab.channelList.get(position).favorite = false;
      } else {

         starView.setImageResource(R.drawable.star);

         adapter.channelsTab.addFavorite(adapter.channelsTab.channelList.get(position).channelName);

         TabChannels.favoritesChanged = true;
         adapter.channelsTab.channelList.get(position).favorite = true;
      }
   }
}
