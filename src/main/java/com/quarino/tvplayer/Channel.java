package com.quarino.tvplayer;

/**
 * Plain holder filled by the parser listeners; fields stay null until the matching XML element
 * closes, so any of them may be null.
 */
public final class Channel {

	String channelName, channelPath, channelImg, channelCategory, hostedChannel;
	Boolean hostedFlag;
	
	
	public Channel(String channelName, String channelPath, String channelImg,String channelCategory, String hostedChannel,boolean hostedFlag) {
		this.channelName = channelName;
		this.channelPath = channelPath;
		this.channelImg = channelImg;
		this.channelCategory = channelCategory;
		this.hostedChannel = hostedChannel;
		this.hostedFlag = hostedFlag;
	}
	
}
