package com.calvilix.ktv;

import ktv.server.KtvServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The KTV server stand-in on the loopback port that surefire's -Dktv.server names, started once. */
public final class Server {
    private static KtvServer server;

    private Server() {
    }

    public static synchronized KtvServer get() throws Exception {
        if (server == null) {
            List<Map<String, String>> songs = new ArrayList<>();
            songs.add(song("1000001", "爱情买卖", "慕容晓晓", "1"));
            songs.add(song("1000002", "月亮代表我的心", "邓丽君", "2"));
            int port = Integer.parseInt(System.getProperty("ktv.server").replaceAll(".*:", ""));
            // the latest version is the app's own (1): an update prompt, which the update check opens from its
            // thread at any time, would come between the tests and their dialogs (CloudUpdateTest offers one)
            server = new KtvServer(port, songs, 1, null).start();
        }
        return server;
    }

    private static Map<String, String> song(String code, String name, String singer, String track) {
        Map<String, String> song = new HashMap<>();
        song.put("SongBM", code);
        song.put("songName", name);
        song.put("Singer", singer);
        song.put("SongFileName", code + ".mp4");
        song.put("videopath", "http://127.0.0.1:1/" + code + ".mp4");
        song.put("Musictrack", track);
        return song;
    }
}
