/*
 * Downloads an XML channel feed and turns it into a list of Channel objects with Android's SAX
 * element tree. Each canal element makes the start listener create a fresh currentChannel, the
 * child text listeners fill its fields, and the end listener appends it to the list. The listeners
 * share state only through currentChannel, so one parser must parse one feed at a time.
 */
package com.quarino.tvplayer;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ChannelParser {
	private URL feedUrl;
	Channel currentChannel;

	public ChannelParser(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// A malformed address fails at construction as an unchecked exception, not later
			// during parsing.
			throw new RuntimeException(e);
		}
	}

	public final List parseChannels() {

		// A new raw list of Channel objects for each call.
		final List channels = new ArrayList();

		// Only canal elements directly under a root named canales are matched; other elements and
		// children are ignored.
		RootElement root = new RootElement("canales");
		Element channel = root.getChild("canal");

		channel.setStartElementListener(new ChannelStartListener(this));

		channel.setEndElementListener(new ChannelEndListener(this, channels));

		Element title = channel.getChild("titulo");
		title.setEndTextElementListener(new ChannelTitleListener(this));

		Element path = channel.getChild("url");
		path.setEndTextElementListener(new ChannelUrlListener(this));

		Element img = channel.getChild("logo");
		img.setEndTextElementListener(new ChannelLogoListener(this));
		
		Element cat = channel.getChild("categoria");
		cat.setEndTextElementListener(new ChannelCategoryListener(this));
		
		Element hosted = channel.getChild("hosted");
		hosted.setEndTextElementListener(new ChannelHostedListener(this));
		
		
		try {
			// try-with-resources closes the stream even when parsing throws.
			try (InputStream in = this.openStream()) {
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			}
		} catch (Exception e) {
			// Network and XML errors are rethrown unchecked, so no partial list is returned.
			throw new RuntimeException(e);
		}
		
		return channels;

	}

	private InputStream openStream() {
		try {
			// Stream is handed to Xml.parse and closed by its caller.
			return this.feedUrl.openConnection().getInputStream();

		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}

	}

}
