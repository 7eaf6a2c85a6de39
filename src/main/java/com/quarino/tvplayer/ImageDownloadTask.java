/*
 * Downloads channel logos in the background. For each logoList entry it opens the URL held in name
 * and copies the bytes to value + ".png" under logoDir. After each entry it posts
 * NotifyDataChangedRunnable to the UI thread, so the channel rows redraw and pick up new files. A
 * failed logo is printed and skipped. The loop ends on cancellation, or when posting to the
 * activity throws NullPointerException. onPostExecute refreshes the list once more.
 */
package com.quarino.tvplayer;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class ImageDownloadTask extends AsyncTask {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabChannels channelsTab;
   /**
    * Volatile because onCancelled writes it on the UI thread while the loop reads it on the worker
    * thread.
    */
   private volatile boolean running = true;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ImageDownloadTask(final TabChannels channelsTab) {
      super();
      this.channelsTab = channelsTab;
   }


   @Override
   protected void onPreExecute() {
      super.onPreExecute();

   }


   @Override
   protected Object doInBackground(final Object... pValues) {

      return downloadImages();
   }


   private Void downloadImages() {
      // The loop checks the cancel state before every logo.
      for (int i = 0; i < channelsTab.logoList.size() && running && !isCancelled(); i++) {

         // Try-with-resources closes both streams, whether the copy succeeds or fails.
         try (InputStream in = new URL(channelsTab.logoList.get(i).name).openStream();
              OutputStream out =
                  new FileOutputStream(new File(channelsTab.logoDir, channelsTab.logoList
                      .get(i).value + ".png"))) {
            final byte[] buffer = new byte[1024];
            int lengthRead;
            // read returns -1 at end of stream. A read of 0 bytes writes nothing and the loop goes
            // on.
            while ((lengthRead = in.read(buffer, 0, buffer.length)) >= 0) {

               out.write(buffer, 0, lengthRead);
            }

         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         } catch (RuntimeException e) {
            e.printStackTrace();
         }

         // This NullPointerException sets running to false, which ends the loop after the current
         // logo.
         try {
            channelsTab.getSherlockActivity()
                .runOnUiThread(new NotifyDataChangedRunnable(this));
         } catch (NullPointerException e) {
            e.printStackTrace();
            running = false;
         }
      }
      return null;
   }


   @Override
   protected void onPostExecute(final Object result) {
      super.onPostExecute(result);

      try {
         // A final refresh that also runs when the loop stopped early.
         channelsTab.adapter.notifyDataSetChanged();
      } catch (NullPointerException e) {
         e.printStackTrace();
      }
   }


   @Override
   protected void onCancelled() {
      running = false;
   }
}
