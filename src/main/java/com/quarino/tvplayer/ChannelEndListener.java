/*
 * When each canal element closes, appends the channel the parser just built to the list shared
 * with the parser.
 */
package com.quarino.tvplayer;

import android.sax.EndElementListener;

import java.util.List;

final class ChannelEndListener implements EndElementListener {
	final ChannelParser parser;
	
	private final List channels;

	ChannelEndListener(ChannelParser parser, List channels) {
		this.parser = parser;
		this.channels = channels;
	}

	@Override
	public final void end() {
		// Adds the object itself, so each channel start must create a fresh Channel or list
		// entries would alias.
		this.channels.add(this.parser.currentChannel);
	}
}
