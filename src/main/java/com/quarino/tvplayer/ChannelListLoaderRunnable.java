package com.quarino.tvplayer;

import android.os.Looper;
import android.os.Message;

/**
 * Loads the channel list off the UI thread and posts the result to the activity's handler.
 */
final class ChannelListLoaderRunnable implements Runnable {
	final LoaderActivity activity;
    
    ChannelListLoaderRunnable(LoaderActivity activity) {
    	this.activity = activity;
    }
	@Override
	public final void run() {
		if (this.activity.canLoad() == true) {
			// The thread needs a Looper of its own before loop(); quitSafely lets loop() run what
			// is already queued and then end the thread.
			Looper.prepare();
			Message message = this.activity.handler.obtainMessage();
			message.obj = this.activity.loadChannelList();
			this.activity.handler.sendMessage(message);  
			Looper.myLooper().quitSafely();
			Looper.loop(); 
		}
	}
}
