/*
 * Downloads a text changelog on a background thread, puts it into an inflated changelog view, and
 * then shows that view in a dialog on the channels tab's activity. doInBackground hands off to
 * loadChangelog, which leaves changelogView null when the download fails. onPostExecute shows the
 * dialog only when changelogView was set. The dialog cannot be cancelled, so it closes through its
 * accept button, whose ChangelogOkListener reaches channelsTab through this task.
 */
package com.quarino.tvplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

final class ChangelogTask extends AsyncTask {
   
   /**
    * High level reference to enclosing
    * activity.
    */
   final TabChannels channelsTab;
   /**
    * Built in onPostExecute; it is kept in a field but nothing here reads it afterwards.
    */
   AlertDialog.Builder dialogBuilder;
   /**
    * Assigned only after the whole text was read, so a failed download leaves it null, and
    * onPostExecute then skips the dialog.
    */
   View changelogView;


   /**
    * Class constructor receiving a reference to
    * outer class' instance.
    */
   ChangelogTask(final TabChannels channelsTab) {
      super();
      this.channelsTab = channelsTab;
   }


   @Override
   protected void onPreExecute() {
   }


   @Override
   protected Object doInBackground(final Object... pValues) {

      // loadChangelog always returns null, so the result passed to onPostExecute carries nothing;
      // the outcome travels in changelogView.
      return loadChangelog();
   }


   /**
    * Carga el registro de cambios desde la web
    */
   private Void loadChangelog() {
      URL url;
      try {
         url =
             new URL(
                 "https://dl.dropboxusercontent.com/u/10000001/TVPlayer/TVPlayer/changeLogTVPlayer.txt");
         String inputLine;
         String result = "";
         try (BufferedReader in =
             new BufferedReader(new InputStreamReader(url.openStream()))) {
            // readLine strips line ends, so each line gets "\n" added back; the lines "a" and "b"
            // become "a\nb\n".
            while ((inputLine = in.readLine()) != null) {
               result = result + inputLine;
               result = result + "\n";
            }
         }

         final LayoutInflater inflater =
             (LayoutInflater) channelsTab.getSherlockActivity().getSystemService(
                 Context.LAYOUT_INFLATER_SERVICE);
         // An exception while reading jumps straight to the catch blocks, before this assignment.
         changelogView =
             inflater.inflate(
                 R.layout.changelog,
                 (ViewGroup) channelsTab.getSherlockActivity().findViewById(R.id.changelog));
         final TextView changelogTextView =
             (TextView) changelogView.findViewById(R.id.txt_changelog);
         changelogTextView.setText(result);

      } catch (final MalformedURLException e) {
         e.printStackTrace();
      } catch (final IOException e) {
         e.printStackTrace();
      }
      return null;
   }


   @Override
   protected void onPostExecute(final Object result) {
      // With no changelog downloaded no dialog is shown, so the version stays unrecorded and the
      // changelog is offered again.
      if (changelogView == null) return;
      try {
         dialogBuilder =
             new AlertDialog.Builder(channelsTab.getSherlockActivity());

         dialogBuilder
             .setTitle("*REGISTRO DE CAMBIOS*")
             .setView(changelogView)
             .setCancelable(false)
             .setPositiveButton("Aceptar", new ChangelogOkListener(this))
             .create()
             .show();

      } catch (final IllegalArgumentException e) {
         // The dialog is skipped when show() throws; the changelog text is dropped.
         e.printStackTrace();
      }
   }
}
