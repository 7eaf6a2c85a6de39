/*
 * Stores the text of a channel's categoria element into the channel the parser is currently
 * building.
 */
package com.quarino.tvplayer;

import android.sax.EndTextElementListener;

final class ChannelCategoryListener implements EndTextElementListener {

	final ChannelParser parser;
		
		ChannelCategoryListener(ChannelParser parser) {
			this.parser = parser;
		}

		@Override
		public final void end(String body) {
			// Relies on the start listener having already set currentChannel for this channel.
			this.parser.currentChannel.channelCategory = body;

		}

}
