/*
 * Opens the tapped favorite channel in BrowserActivity when the global flash setting is "si". It
 * passes the channel name, URL and logo name as extras. When the setting is "no", it shows a long
 * message and closes the activity. Any other value does nothing.
 */
package com.quarino.tvplayer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.holoeverywhere.widget.Toast;

final class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabFavorites favorites;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   FavoriteItemClickListener(final TabFavorites favorites) {
      super();
      this.favorites = favorites;
   }


   @Override
   public void onItemClick(final AdapterView<?> parent, final View view,
       final int position, final long id) {

      // The position indexes favoriteChannels, the same list FavoriteListAdapter uses to build the
      // rows.
      final Channel channel = favorites.favoriteChannels.get(position);

      if (TabsManagerActivity.setFlash.equals("si")) {

         final Intent myIntent =
             new Intent(favorites.getSherlockActivity(), BrowserActivity.class);
         myIntent.putExtra("nombreCanal", channel.channelName);
         // For a hosted channel the URL is baseUrl + playerPath + channelPath. Otherwise
         // channelPath is used as the whole URL.
         if (Boolean.valueOf(channel.hostedChannel)) myIntent.putExtra(
             "urlCanal",
             (favorites.baseUrl + favorites.playerPath + channel.channelPath));
         else myIntent.putExtra("urlCanal", channel.channelPath);
         myIntent.putExtra("logoCanal", channel.channelImg);
         favorites.startActivity(myIntent);

      } else if (TabsManagerActivity.setFlash.equals("no")) {
         Toast
             .makeText(
                 favorites.getSherlockActivity(),
                 "Ocurrió un error con la configuración de Flash Player. Vuelva a ejecutar la aplicación",
                 Toast.LENGTH_LONG).show();
         // Closing the activity ends the app screen, so the user must start it again, as the
         // message asks.
         favorites.getSherlockActivity().finish();
      }
   }
}
