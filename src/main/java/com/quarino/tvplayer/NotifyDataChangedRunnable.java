package com.quarino.tvplayer;

/**
 * Refreshes the channel list from the UI thread after each logo is saved.
 */
final class NotifyDataChangedRunnable implements Runnable {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final ImageDownloadTask task;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   NotifyDataChangedRunnable(final ImageDownloadTask task) {
      super();
      this.task = task;
   }


   @Override
   public void run() {

      /**
       * Refresh adapter UI
       */
      task.channelsTab.adapter.notifyDataSetChanged();
   }
}
