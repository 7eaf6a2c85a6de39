/*
 * Opens the tapped channel in the browser activity when the Flash setting is "si", passing its
 * name, logo and stream URL. When the setting is "no" it shows an error toast and closes the
 * hosting activity.
 */
package com.quarino.tvplayer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.holoeverywhere.widget.Toast;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
	final TabChannels tab;
    
    ChannelItemClickListener(TabChannels tab) {
    	this.tab = tab;
    }
    
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long i) {
		// position indexes the tab's channelList, so that list must be in the same order as the
		// adapter's rows.
		Channel channelInfo = this.tab.channelList.get(position);
		// Any setting other than "si" or "no" makes a tap do nothing.
		if (TabsManagerActivity.setFlash.equals("si")) {
			Intent it = new Intent(this.tab.getSherlockActivity(),BrowserActivity.class);	   
			it.putExtra("nombreCanal", channelInfo.channelName);
			// hosted channels are relative to the channels server
			if (Boolean.valueOf(channelInfo.hostedChannel) == true ) {
				// Boolean.valueOf is true only for the text "true" in any case; null or other text
				// sends the path on unchanged.
				it.putExtra("urlCanal", this.tab.baseUrl + tab.channelsPath +channelInfo.channelPath); 
			}
			else {
				it.putExtra("urlCanal", channelInfo.channelPath);
			}
			it.putExtra("logoCanal", channelInfo.channelImg);	   
			this.tab.startActivity(it);
		}
		else if (TabsManagerActivity.setFlash.equals("no"))
		{
			Toast.makeText(this.tab.getSherlockActivity(), "Ocurrió un error con la configuración de Flash Player. Vuelva a ejecutar la aplicación", Toast.LENGTH_LONG).show();
			this.tab.getSherlockActivity().finish();
		}
		
	}

}
