/*
 * Plain record for one channel, filled field by field by the feed parser listeners and read when a
 * channel is tapped.
 */
package com.quarino.tvplayer;

public final class Channel {

	String channelName, channelPath, channelImg, channelCategory, hostedChannel;
	/**
	 * Boxed, but the constructor takes a primitive boolean, so it is never null after
	 * construction.
	 */
	Boolean favorite;
	
	
	public Channel(String channelName, String channelPath, String channelImg,String channelCategory, String hostedChannel,boolean favorite) {
		this.channelName = channelName;
		this.channelPath = channelPath;
		this.channelImg = channelImg;
		this.channelCategory = channelCategory;
		this.hostedChannel = hostedChannel;
		this.favorite = favorite;
	}
	
}
