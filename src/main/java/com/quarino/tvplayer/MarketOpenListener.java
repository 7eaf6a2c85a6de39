/*
 * Dialog handler that opens the app's Play Store page through a market: URI. If no app handles
 * that URI, a toast says so and the loader closes; on success the loader stays open and the dialog
 * is not cancelled here.
 */
package com.quarino.tvplayer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.holoeverywhere.widget.Toast;

final class MarketOpenListener implements DialogInterface.OnClickListener {
	final LoaderActivity activity;
    
    MarketOpenListener(LoaderActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	try
    	{
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("market://details?id=com.example.tvplayer"));
    		activity.startActivity(intent);
    		
    		}
    		catch(ActivityNotFoundException e)
    		{
    			Toast.makeText(activity.getBaseContext(),"Parece que no tienes Google Play... Imposible actualizar", Toast.LENGTH_LONG).show();
    			activity.finish();
    		}     	
    }
}
