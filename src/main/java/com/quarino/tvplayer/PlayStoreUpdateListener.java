/*
 * Cancels the dialog, opens the app's Play Store page through a market: URI and finishes the
 * loader. If no app handles that URI, a toast says so and the loader finishes anyway.
 */
package com.quarino.tvplayer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.holoeverywhere.widget.Toast;

final class PlayStoreUpdateListener implements DialogInterface.OnClickListener {
	final LoaderActivity activity;
    
    PlayStoreUpdateListener(LoaderActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    	try {
    		Intent i = new Intent(Intent.ACTION_VIEW);
    		i.setData(Uri.parse("market://details?id=com.example.tvplayer"));
    		activity.startActivity(i);
    		// Skipped when startActivity throws, and the catch finishes the loader in that case.
    		activity.finish();
    		
    		}
    		catch (ActivityNotFoundException e) {
    			Toast.makeText(activity.getBaseContext(),"Parece que no tienes Google Play... Imposible actualizar", Toast.LENGTH_LONG).show();
    			activity.finish();
    		}     	
    }
}
