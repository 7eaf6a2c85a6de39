/*
 * Checks ChannelParser against a feed served by the StubRunner test server. A known feed must
 * yield its four channels in document order with every field read as a plain string, and a missing
 * feed must throw instead of returning a partial list.
 */
package com.quarino.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StubRunner.class)
public class ChannelParserTest {

    private static final String FEED = "https://dl.dropboxusercontent.com/u/10000001/TVPlayer/TVPlayer/";

    @Test
    public void readsEveryChannelInOrderWithItsFields() {
        List channels = new ChannelParser(FEED + "canales.xml").parseChannels();
        assertEquals(4, channels.size());
        Channel second = (Channel) channels.get(1);
        assertEquals("Deportes Plus", second.channelName);
        assertEquals("https://live.example.org/deportesplus", second.channelPath);
        assertEquals("deportesplus", second.channelImg);
        assertEquals("Deportes,Noticias", second.channelCategory);
        // Flag-like fields such as hostedChannel are kept as strings, so the test compares them
        // with "false" and "true" and not with booleans.
        assertEquals("false", second.hostedChannel);
        assertEquals("true", ((Channel) channels.get(0)).hostedChannel);
    }

    @Test
    public void aMissingFeedFailsWithoutAPartialList() {
        assertThrows(RuntimeException.class, () -> new ChannelParser(FEED + "missing.xml").parseChannels());
    }
}
