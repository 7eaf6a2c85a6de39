package com.quarino.tvplayer;

import org.holoeverywhere.widget.Toast;

/**
 * Tells the user that the channel list was updated; the Toast requires it to run on the UI thread.
 */
final class ChannelsUpdatedRunnable implements Runnable {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabChannels channels;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ChannelsUpdatedRunnable(final TabChannels channels) {
      super();
      this.channels = channels;
   }


   @Override
   public void run() {
      
      Toast.makeText(
          channels.getSherlockActivity(),
          "Tu lista de canales ha sido actualizada",
          Toast.LENGTH_SHORT).show();
   }
}
