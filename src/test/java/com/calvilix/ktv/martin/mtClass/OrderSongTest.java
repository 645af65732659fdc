/*
 * Checks KtvHelper's song ordering against the KTV server started by Server.get(). selectSong
 * queues a song, after which KtvHelper.searchResults holds the queue as read back. logSingedSong
 * marks a song sung, and loadSearchSongs reads the queue again. Both tests share static KtvHelper
 * state, so each sets its own appVersion before touching the queue.
 */
package com.calvilix.ktv.martin.mtClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.Server;
import com.sun.net.httpserver.HttpServer;

import ktv.server.KtvServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Ordering a song on the KTV server and reading the queue back as the player does. */
@RunWith(RobolectricTestRunner.class)
public class OrderSongTest {
    @Test
    public void anOrderedSongComesBackInTheQueueUntilItIsSung() throws Exception {
        Server.get();
        KtvHelper.appVersion = "order-test-device";
        // A known song number is queued and returns true. The single queue entry then carries the
        // song's title and a file name made of the number plus .mp4.
        assertTrue(KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000002", "0"));
        assertEquals(1, KtvHelper.searchResults.size());
        assertEquals("月亮代表我的心", KtvHelper.searchResults.get(0).get("songName"));
        assertEquals("1000002.mp4", KtvHelper.searchResults.get(0).get("SongFileName"));

        // An unknown number is refused with false, and nothing is queued for it.
        assertFalse(KtvHelper.selectSong(KtvServer.MODE_SELECT, "9999999", "0"));

        // Once 1000002 is logged as sung, reading the queue again leaves searchResults empty, so
        // sung songs drop out of it.
        KtvHelper.logSingedSong(null, "1000002");
        KtvHelper.loadSearchSongs(null, 1);
        assertTrue(KtvHelper.searchResults.isEmpty());
    }

    @Test
    public void theQueueIsReadAgainAfterAReplyThatIsNotJson() throws Exception {
        Server.get();
        KtvHelper.appVersion = "order-test-busy-server";
        // A loopback server on a free port answers every path with an HTML page, giving the app a
        // reply that is not JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        // serverBaseUrl is static and shared with other tests. The finally block puts it back and
        // stops the server even if loadSearchSongs throws.
        String serverUrl = KtvHelper.serverBaseUrl;
        try {
            KtvHelper.serverBaseUrl = "http://127.0.0.1:" + busy.getAddress().getPort();
            KtvHelper.loadSearchSongs(null, 1);
        } finally {
            KtvHelper.serverBaseUrl = serverUrl;
            busy.stop(0);
        }
        // With the normal server back, ordering still works and the queue holds only the new song,
        // so the HTML reply left no stale entry.
        assertTrue(KtvHelper.selectSong(KtvServer.MODE_SELECT, "1000001", "0"));
        assertEquals(1, KtvHelper.searchResults.size());
        assertEquals("1000001.mp4", KtvHelper.searchResults.get(0).get("SongFileName"));
    }
}
