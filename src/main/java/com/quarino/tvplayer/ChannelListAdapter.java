/*
 * Builds one row per channel for the channels tab. Each row reads its channel by position from
 * channelsTab.channelList, not from the list held by the superclass. A row shows the channel logo
 * when a PNG exists in the app's external pictures directory, the channel name, and a star that
 * reflects the favorite flag. Each star gets its own FavoriteStarClickListener, which flips that
 * flag.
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

final class ChannelListAdapter extends ArrayAdapter {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabChannels channelsTab;
   Activity activity = null;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   public ChannelListAdapter(final TabChannels channelsTab, final Activity activity,
       final ArrayList channels) {
      super(activity, R.layout.tab_channels, channels);
      this.channelsTab = channelsTab;
      this.activity = activity;
   }


   /* (non-Javadoc)
    * @see org.holoeverywhere.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
   @Override
   public View getView(final int position, final View convertView,
       final ViewGroup parent) {

      final View item = activity.getLayoutInflater().inflate(R.layout.channel_row, null);

      final ImageView channelImage = (ImageView) item.findViewById(R.id.img_channelrow);

      // The file name is channelImg plus ".png", so a channelImg of "abc" gives "abc.png" inside
      // the pictures directory.
      final File imageFile =
          new File(channelsTab.getSherlockActivity().getExternalFilesDir(
              Environment.DIRECTORY_PICTURES), "/"
              + channelsTab.channelList.get(position).channelImg + ".png");

      // When no file exists yet, the image view keeps what the row layout gives it.
      if (imageFile.exists()) {
         final Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
         channelImage.setImageBitmap(myBitmap);
         channelImage.setScaleType(ImageView.ScaleType.FIT_XY);
      }

      final TextView channelNameTextView = (TextView) item.findViewById(R.id.txt_channelrow);
      channelNameTextView.setText(channelsTab.channelList.get(position).channelName);

      final ImageView fav = (ImageView) item.findViewById(R.id.fav_channelrow);

      // A favorite gets the star drawable; any other channel gets silver_star.
      if (channelsTab.channelList.get(position).favorite) fav
          .setImageResource(R.drawable.star);
      else fav.setImageResource(R.drawable.silver_star);

      // The listener gets this row's position and star view, so it can change the icon in place
      // without rebuilding the row.
      fav.setOnClickListener(new FavoriteStarClickListener(this, position, fav));

      return item;
   }
}
