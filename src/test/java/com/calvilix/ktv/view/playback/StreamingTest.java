package com.calvilix.ktv.view.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvilix.ktv.Server;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.sun.net.httpserver.HttpServer;
import com.tw.chan.ktv.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Job 17: a song streams through the caching proxy from a video host; playback waits for the first 8 %, the
 * watchdog pauses it while the download stalls, and the whole file is saved to the songs folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private static final int SIZE = 1_000_000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Tv tv;
    private HttpServer host;
    private final CountDownLatch moreBytes = new CountDownLatch(1), lastBytes = new CountDownLatch(1);

    @After
    public void close() {
        moreBytes.countDown();
        lastBytes.countDown();
        if (tv != null) tv.close();
        if (host != null) host.stop(0);
    }

    /** A video host that sends 4 %, then up to 50 %, then the rest, each part when the test lets it. */
    private String host(byte[] video) throws Exception {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.setExecutor(Executors.newCachedThreadPool());
        host.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, 0, 40_000);
                out.flush();
                moreBytes.await();
                out.write(video, 40_000, SIZE / 2 - 40_000);
                out.flush();
                lastBytes.await();
                out.write(video, SIZE / 2, SIZE / 2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        host.start();
        return "http://127.0.0.1:" + host.getAddress().getPort() + "/9000001.mp4";
    }

    @Test
    public void waitsForTheCacheThenPausesOnAStallAndSavesTheSong() throws Exception {
        byte[] video = new byte[SIZE];
        new Random(17).nextBytes(video);
        String url = host(video);
        Map<String, String> song = new HashMap<>();
        song.put("SongBM", "9000001");
        song.put("songName", "Streamed");
        song.put("Singer", "Host");
        song.put("SongFileName", "9000001.mp4");
        song.put("videopath", url);
        song.put("Musictrack", "1");
        Server.get().queue("streaming-tv").clear();
        Server.get().queue("streaming-tv").add(song);
        tv = Tv.start("streaming-tv", tmp.getRoot());
        assertTrue(tv.plays(url) && tv.player().isReallyPlaying());

        // the player reads the proxy's url, which makes the proxy fetch the video from the host
        String proxied = SingsKtvApplication.getProxy(tv.activity).getProxyUrl(url);
        Thread player = new Thread(() -> {
            try (InputStream in = new URL(proxied).openStream()) {
                in.transferTo(OutputStream.nullOutputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        player.start();
        String caching = tv.string(R.string.inCacheText);
        tv.await(() -> caching.equals(tv.overlay()) && tv.player().getState() == ShadowMediaPlayer.State.PAUSED);
        assertTrue(KtvHelper.isUpdating);

        moreBytes.countDown();
        tv.await(() -> tv.player().isReallyPlaying() && tv.overlay() == null);

        // the download stops at half while the position does not move: the watchdog pauses within seconds
        tv.await(() -> caching.equals(tv.overlay()) && tv.player().getState() == ShadowMediaPlayer.State.PAUSED);

        lastBytes.countDown();
        File saved = new File(KtvHelper.songsDir, "9000001.mp4");
        tv.await(() -> saved.length() == SIZE);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        player.join(5_000);
        assertEquals(false, KtvHelper.isUpdating);
    }
}
