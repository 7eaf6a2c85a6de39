/*
 * Closes the Flash check dialog and leaves the loader: to the tabs screen when the Flash setting
 * is "si", otherwise to the no-Flash screen. Every setting the loader gathered, from channel
 * versions to the promotion fields, is copied into the intent extras, so the next activity
 * receives them.
 */
package com.quarino.tvplayer;

import android.content.DialogInterface;
import android.content.Intent;

final class FlashCheckNavigateThread extends Thread {
	final FlashCheckListener listener;
    private final DialogInterface dialog;	
    
    FlashCheckNavigateThread(FlashCheckListener listener, DialogInterface dialog) {
    	this.listener = listener;
    	this.dialog = dialog;
    }
    
	@Override 	
	public final void run() {
		dialog.cancel();
		
		Intent intent;
		// Any value other than "si", including "no", leads to the no-Flash screen; a null setting
		// would throw here before any navigation.
		if (listener.activity.setFlash.equals("si")) {
			intent = new Intent(listener.activity.getApplicationContext(),TabsManagerActivity.class);	
		}
		else 
		{		
			intent = new Intent(listener.activity.getApplicationContext(),NoFlashDetectedActivity.class);
		}
		// The same extras go to both targets.
		intent.putExtra("setFlash", listener.activity.setFlash); 	
		intent.putExtra("channelsVersion", listener.activity.channelsVersion); 	
		intent.putExtra("mChannelsVersion", listener.activity.mChannelsVersion); 	
		intent.putExtra("versionCode", listener.activity.versionCode); 	
		intent.putExtra("promoAppEnabled", listener.activity.promoAppEnabled);
		intent.putExtra("promoAppTracking", listener.activity.promoAppTracking);
		intent.putExtra("promoAppName", listener.activity.promoAppName);
		intent.putExtra("promoAppIcon", listener.activity.promoAppIcon);
		intent.putExtra("promoAppLink", listener.activity.promoAppLink);
		intent.putExtra("promoAppPackage", listener.activity.promoAppPackage);
		intent.putExtra("promoAppMainActivity", listener.activity.promoAppMainActivity);
		intent.putExtra("promoChannelsFile", listener.activity.promoChannelsFile);
		
		listener.activity.startActivity(intent);				
		// Finishing the loader keeps back navigation from returning to it.
		listener.activity.finish();
	}

}
