/*
 * Runs the tab's channel update on a worker thread, preparing a Looper first.
 */
package com.quarino.tvplayer;

import android.os.Looper;

final class ChannelsInitRunnable implements Runnable {
	final TabChannels tab;
    
    ChannelsInitRunnable(TabChannels tab) {
    	this.tab = tab;
    }
	@Override
	public final void run() {
		// Prepares a Looper but never calls loop(), so nothing queued to it runs.
		Looper.prepare();
		tab.updateChannels();
		
	}

}
