/*
 * Dialog button handler that starts a FlashCheckNavigateThread with the dialog, so the navigation
 * runs on a new thread.
 */
package com.quarino.tvplayer;

import android.content.DialogInterface;

final class FlashCheckListener implements DialogInterface.OnClickListener {
	final LoaderActivity activity;
    
    FlashCheckListener(LoaderActivity activity) {
    	this.activity = activity;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new FlashCheckNavigateThread(this,dialog).start();
	}
}
