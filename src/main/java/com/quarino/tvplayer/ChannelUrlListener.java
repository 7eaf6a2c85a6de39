/*
 * Stores the url element's text as the channel path, which the click listener prefixes with the
 * server address for hosted channels.
 */
package com.quarino.tvplayer;

import android.sax.EndTextElementListener;

final class ChannelUrlListener implements EndTextElementListener {
	
	final ChannelParser parser;

	ChannelUrlListener(ChannelParser parser) {
		this.parser = parser;
	}

	@Override
	public final void end(String body) {
		this.parser.currentChannel.channelPath = body;

	}
}
