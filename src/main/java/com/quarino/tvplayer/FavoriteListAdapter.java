/*
 * Builds one row per favorite channel for the favorites tab. Each row reads its channel by
 * position from favoritesTab.favoriteChannels. A row shows the channel logo when a PNG exists in
 * the app's external pictures directory, and the channel name. Unlike the channels list, it has no
 * star and sets no click listeners on the row.
 */
package com.quarino.tvplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.TextView;

final class FavoriteListAdapter extends ArrayAdapter {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabFavorites favoritesTab;
   /**
    * The activity supplies the layout inflater used for every row.
    */
   Activity activity = null;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   public FavoriteListAdapter(final TabFavorites favoritesTab, final Activity activity,
       final ArrayList favorites) {
      super(activity, R.layout.tab_favorites, favorites);
      this.favoritesTab = favoritesTab;
      this.activity = activity;
   }


   /* (non-Javadoc)
    * @see org.holoeverywhere.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   @Override
   public View getView(final int position, final View convertView,
       final ViewGroup parent) {

      // A new row is inflated on each call, without using convertView.
      final View item =
          activity.getLayoutInflater().inflate(R.layout.fav_channel_row, null);

      // Mostrar el logo del canal como imagen del row
      final ImageView imagen = (ImageView) item.findViewById(R.id.img_favchannelrow);

      // The name follows the same rule as the channels list: a channelImg of "abc" gives "abc.png"
      // in the pictures directory.
      final File imgFile =
          new File(favoritesTab.getSherlockActivity().getExternalFilesDir(
              Environment.DIRECTORY_PICTURES), "/"
              + favoritesTab.favoriteChannels.get(position).channelImg + ".png");

      // When the file is missing, the image view keeps what the fav_channel_row layout gives it.
      if (imgFile.exists()) {

         final Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

         imagen.setImageBitmap(myBitmap);
         imagen.setScaleType(ImageView.ScaleType.FIT_XY);
      }

      // Mostrar el nombre del canal
      final TextView canal =
          (TextView) item.findViewById(R.id.txt_favchannelrow);
      // The name comes from favoriteChannels by position, the same entry as the logo above.
      canal.setText(favoritesTab.favoriteChannels.get(position).channelName);

      return (item);
   }
}
