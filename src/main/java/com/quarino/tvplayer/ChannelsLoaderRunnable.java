package com.quarino.tvplayer;

import android.os.Looper;

/**
 * Loads the channel list on a background thread.
 */
final class ChannelsLoaderRunnable implements Runnable {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabChannels channels;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ChannelsLoaderRunnable(final TabChannels channels) {
      super();
      this.channels = channels;
   }


   /* (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run() {
      
      // A Looper is prepared because code inside cargarCanales may need one on this thread, for
      // example to create a Handler or a Toast.
      Looper.prepare();
      
      channels.cargarCanales();
   }
}
