/*
 * Serves seeded random video bytes from a local HttpServer and checks how the app saves queued
 * songs into songsDir. The host records each request as its path and Range header, plus the
 * User-Agent when it is not ijk_url_player. This lets tests check download order, range bounds and
 * headers. Each test points the queue at the host, starts either the queue check or the proxy
 * pre-download, and waits until localSongs is empty with keys unblocked, or until the file is
 * complete. The failure cases check that saved files survive and that no partial file is left
 * behind.
 */
package com.calvilix.ktv.view.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** Job 18: the remote songs of the queue are fetched in byte ranges into songsDir, last one first. */
@RunWith(RobolectricTestRunner.class)
public class SongDownloadTest {
    @Rule
    public final Tv tv = new Tv();

    /**
     * With 100,005 bytes, the last 10,000-byte range, 100000-109999, runs past the end. The host
     * clips it to 100000-100004, so the short tail range gets covered.
     */
    private final byte[] video = new byte[100_005];
    /**
     * Written by the host's pool threads and read by the test thread, so it is a copy-on-write
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer host;
    /**
     * Must be set before startVideoHost so that whole-file answers go out chunked with no length.
     */
    private boolean unsized;
    @After
    public void stopHost() {
        // host stays null in the test that never starts one.
        if (host != null) {
            host.stop(0);
        }
    }

    @Test
    public void queuedRemoteSongsAreDownloadedInRangesIntoSongsDir() throws Exception {
        // A fixed seed gives every run the same bytes.
        new Random(18).nextBytes(video);
        startVideoHost();
        tv.prepare("1000001", "1000002");
        queueFromVideoHost();
        File songs = new File(KtvHelper.songsDir);

        // As after a song is prepared: the queue is reloaded and the download check scheduled.
        SingsKtvApplication.getmInstance().setCheckSongsList(0);
        assertEquals(2, KtvHelper.localSongs.size());
        // localSongs empties as each song is handled, and key blocking ends once the downloads are
        // done.
        Tv.until(() -> KtvHelper.localSongs.isEmpty() && !KtvHelper.isKeyBlocked);

        assertArrayEquals(video, Files.readAllBytes(new File(songs, "1000001.mp4").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(songs, "1000002.mp4").toPath()));
        assertEquals(Arrays.asList("1000001.mp4", "1000002.mp4"), Arrays.asList(sorted(songs.list())));
        // The second song's first range is requested before the first song's, which shows the last
        // song is fetched first. The request list is the failure message.
        assertTrue(requests.toString(), requests.indexOf("/1000002.mp4 bytes=0-9999") < requests.indexOf("/1000001.mp4 bytes=0-9999"));
        // The clipped tail range of the first song must be requested too.
        assertTrue(requests.contains("/1000001.mp4 bytes=100000-109999"));
        for (String request : requests) {
            // Every download request must use the ijk_url_player User-Agent.
            assertFalse(request, request.contains("agent="));
        }
    }

    @Test
    public void theFirstQueuedSongIsPreCachedThroughTheProxyIntoSongsDir() throws Exception {
        new Random(19).nextBytes(video);
        startVideoHost();
        tv.prepare("1000002");
        queueFromVideoHost();
        File songs = new File(KtvHelper.songsDir);
        KtvHelper.loadSearchSongs(null, 1);

        // As the selected-songs box does when it refreshes.
        SingsKtvApplication.getmInstance().startPreDownloadVideo();
        File saved = new File(songs, "1000002.mp4");
        // The file grows while the proxy caches it. Waiting until its length reaches the full
        // 100,005 bytes avoids comparing a partial file.
        Tv.until(() -> saved.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedDownloadKeepsTheSavedSongsAndTheQueueGoesOn() throws Exception {
        // The stand-in's video host (port 1) refuses connections; this disk has room (more than 1 GB free).
        tv.prepare("1000001", "1000002");
        File songs = new File(KtvHelper.songsDir);
        // Three songs already saved must still be there after the downloads fail.
        for (int i = 0; i < 3; i++) {
            Files.write(new File(songs, "saved" + i + ".mp4").toPath(), video);
        }

        SingsKtvApplication.getmInstance().setCheckSongsList(0);
        Tv.until(() -> KtvHelper.localSongs.isEmpty() && !KtvHelper.isKeyBlocked);
        assertEquals(Arrays.asList("saved0.mp4", "saved1.mp4", "saved2.mp4"), Arrays.asList(sorted(songs.list())));
    }

    @Test
    public void aSongWhoseHostGivesNoLengthFailsAndTheQueueGoesOn() throws Exception {
        unsized = true;
        startVideoHost();
        tv.prepare("1000001");
        queueFromVideoHost();

        SingsKtvApplication.getmInstance().setCheckSongsList(0);
        Tv.until(() -> KtvHelper.localSongs.isEmpty() && !KtvHelper.isKeyBlocked);
        // The download must leave neither a whole nor a partial file.
        assertEquals(0, new File(KtvHelper.songsDir).list().length);
    }

    /** Points the stand-in server's queue for this TV at the video host. */
    private void queueFromVideoHost() throws Exception {
        Server.get().queue(Tv.DEVICE).replaceAll(song -> {
            Map<String, String> remote = new HashMap<>(song);
            remote.put("videopath", "http://127.0.0.1:" + host.getAddress().getPort() + "/" + song.get("SongFileName"));
            return remote;
        });
    }

    /**
     * A video host with Range support; it records "path range", or "agent=..." for another User-Agent.
     * When unsized, the whole-file answer comes chunked, without a length.
     */
    private void startVideoHost() throws Exception {
        // Port 0 lets the OS pick a free port, which queueFromVideoHost reads back. A cached
        // thread pool lets range requests be served at the same time.
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.setExecutor(Executors.newCachedThreadPool());
        host.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            requests.add(exchange.getRequestURI().getPath() + " " + range
                    + ("ijk_url_player".equals(agent) ? "" : " agent=" + agent));
            int from = 0;
            int to = video.length - 1;
            if (range != null) {
                // Parses "bytes=a-b". For "bytes=100000-109999", from is 100000 and to is
                // min(100004, 109999) = 100004. The header then reads "bytes
                // 100000-100004/100005", and 5 bytes are sent.
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                to = Math.min(to, Integer.parseInt(bounds[1]));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + video.length);
            }
            // Ranged answers get 206 and whole ones get 200. A length of 0 makes HttpServer send
            // the body chunked, which the unsized case uses; otherwise the exact byte count is
            // sent.
            exchange.sendResponseHeaders(range == null ? 200 : 206, range == null && unsized ? 0 : to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, from, to - from + 1);
            } catch (java.io.IOException ignored) {
                // the app reads only the length of the whole-file answer
            }
        });
        host.start();
    }

    /**
     * Sorts in place, so the listing compares equal whatever order the directory returns.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
