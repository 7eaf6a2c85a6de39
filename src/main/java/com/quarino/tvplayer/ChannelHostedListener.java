/*
 * Copies the hosted element's text into the current channel; the click listener later reads it
 * with Boolean.valueOf.
 */
package com.quarino.tvplayer;

import android.sax.EndTextElementListener;

final class ChannelHostedListener implements EndTextElementListener {

	final ChannelParser parser;
		
		ChannelHostedListener(ChannelParser parser) {
			this.parser = parser;
		}

		@Override
		public final void end(String body) {
			this.parser.currentChannel.hostedChannel = body;

		}

}
