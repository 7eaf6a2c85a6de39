/*
 * On a worker's result message, reloads and redraws the tab's channel list when the result is
 * "SUCCESS", and dismisses the progress dialog either way.
 */
package com.quarino.tvplayer;

import android.os.Handler;
import android.os.Message;

final class TabChannelsHandler extends Handler {
	final TabChannels tab;
    
    TabChannelsHandler(TabChannels tab) {
    	this.tab = tab;
    }

	@Override
	public final void handleMessage(Message message) {
		// message.obj must be a String; another type throws ClassCastException and null throws,
		// both before the dialog is dismissed.
		if(((String) message.obj).equals("SUCCESS"))
		{	
			this.tab.channelList = tab.readChannels();
			this.tab.refreshList();
		}
		this.tab.progressDialog.dismiss();
		
	}

}
