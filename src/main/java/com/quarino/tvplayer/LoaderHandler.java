/*
 * Handles the loader threads' result messages by clearing the status text and hiding the progress
 * bar; the message content is not read.
 */
package com.quarino.tvplayer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

final class LoaderHandler extends Handler  {
	final LoaderActivity activity;
    
    LoaderHandler(LoaderActivity activity) {
    	this.activity = activity;
    }
	
	@Override
	public final void handleMessage(Message message) {  
		
		activity.statusText.setText("");
		// The bar is looked up in the activity on each message.
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);
	}

}
