/*
 * Dialog handler that cancels the dialog and opens the app's Play Store page through a market:
 * URI. When no app handles the URI it shows a toast instead; in both cases the loader is finished.
 */
package com.quarino.tvplayer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.holoeverywhere.widget.Toast;

final class PlayStoreUpdateFallbackListener implements DialogInterface.OnClickListener {
	final LoaderActivity activity;
    
    PlayStoreUpdateFallbackListener(LoaderActivity activity) {
    	this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	dialog.cancel();
    	try {
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=com.example.tvplayer"));
    		activity.startActivity(intent);
    		// Runs only after startActivity returns; an ActivityNotFoundException skips it, and
    		// the catch finishes instead.
    		activity.finish();
    		
    		}
    		catch(ActivityNotFoundException e) {
    			Toast.makeText(activity.getBaseContext(),"Parece que no tienes Google Play... Imposible actualizar", Toast.LENGTH_LONG).show();
    			activity.finish();
    		}

    }
}
