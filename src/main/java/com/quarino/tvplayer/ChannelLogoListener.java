/*
 * Copies the logo element's text into the channel being parsed, as its image reference.
 */
package com.quarino.tvplayer;

import android.sax.EndTextElementListener;

final class ChannelLogoListener implements EndTextElementListener {

final ChannelParser parser;
	
	ChannelLogoListener(ChannelParser parser) {
		this.parser = parser;
	}

	@Override
	public final void end(String body) {
		this.parser.currentChannel.channelImg = body;

	}

}
