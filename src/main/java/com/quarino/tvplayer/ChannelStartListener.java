package com.quarino.tvplayer;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Begins each channel record; all fields start null and favorite false.
 */
final class ChannelStartListener implements StartElementListener {
	final ChannelParser parser;

	ChannelStartListener(ChannelParser parser) {
		this.parser = parser;
	}

	@Override
	public final void start(Attributes attributes) {
		// Replaces the previous object, so channels already added to the list are not touched by
		// later elements.
		this.parser.currentChannel = new Channel(null, null, null,null,null,false);
	}
}
