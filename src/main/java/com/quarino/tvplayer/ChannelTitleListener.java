/*
 * Copies the titulo element's text into the current channel as its display name.
 */
package com.quarino.tvplayer;

import android.sax.EndTextElementListener;

final class ChannelTitleListener implements EndTextElementListener {

	final ChannelParser parser;

	ChannelTitleListener(ChannelParser parser) {
		this.parser = parser;
	}

	@Override
	public final void end(String body) {
		this.parser.currentChannel.channelName = body;
	}
}
