/*
 * A stand-in for the remote KTV server (KtvHelper.serverBaseUrl), written for this project so that the app can be
 * run and tested on this machine's loopback. It answers the requests the app sends
 * (/datavisit/checkReginfo.ashx, /datavisit/selectSongs.ashx, /datavisit/singedSongslog.ashx) from its own state:
 * a song catalogue and public list it is given, and one song queue per device (ver).
 *
 * It is also the licence server, and as such it always refuses: type=check answers "Sorry", the play-back code is
 * never "success", the zone is never "ICANUSE", ngisteg gives no keys, getDays and getExDate give no remaining time.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=ktv.server.KtvServer -Dexec.args="8011 songs.tsv 1 http://..."
 * (port, then optionally a tab-separated song list "SongBM songName Singer SongFileName videopath Musictrack",
 * the latest app versionCode and the APK URL); then start the app with -Dktv.server=http://127.0.0.1:8011
 */
package ktv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KtvServer {
    /** selectSongs.ashx modes that change a device's queue (sent by KtvHelper.selectSong). */
    public static final String MODE_SELECT = "selectSong", MODE_TOP = "topSong", MODE_DELETE = "deleteSong";

    private final HttpServer server;
    private final Map<String, Map<String, String>> catalogue = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> queues = new HashMap<>();
    private final int latestVersionCode;
    private final String apkUrl;

    /** songs: maps with SongBM, songName, Singer, SongFileName, videopath, Musictrack; all are the public list. */
    public KtvServer(int port, List<Map<String, String>> songs, int latestVersionCode, String apkUrl) throws IOException {
        for (Map<String, String> song : songs) {
            catalogue.put(song.get("SongBM"), song);
        }
        this.latestVersionCode = latestVersionCode;
        this.apkUrl = apkUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public KtvServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The queue of one device, first song first. */
    public synchronized List<Map<String, String>> queue(String ver) {
        return queues.computeIfAbsent(ver, k -> new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                q.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String reply;
        synchronized (this) {
            if (path.endsWith("/checkReginfo.ashx")) {
                reply = checkReginfo(q);
            } else if (path.endsWith("/selectSongs.ashx")) {
                reply = selectSongs(q);
            } else if (path.endsWith("/singedSongslog.ashx")) {
                queue(q.get("ver")).removeIf(s -> s.get("SongBM").equals(q.get("songid")));
                reply = "success";
            } else {
                reply = null;
            }
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String checkReginfo(Map<String, String> q) {
        switch (String.valueOf(q.get("type"))) {
            case "check":
                return "Sorry";
            case "checkPlayBackCode":
            case "activePlayBackCode":
            case "zoneInfo":
                return "fail";
            case "getDays":
                return "0x0";
            case "getExDate":
                return "0000-00-00";
            case "update":
                return "version," + latestVersionCode;
            case "getUrl":
                return apkUrl == null ? "None,-1" : apkUrl;
            case "login":
            case "login_log_info":
                return "success";
            default:
                return "";
        }
    }

    private String selectSongs(Map<String, String> q) {
        String mode = String.valueOf(q.get("mode"));
        List<Map<String, String>> queue = queue(q.get("ver"));
        switch (mode) {
            case "ngisteg":
                return "{\"dts\":[]}";
            case "publicSongsNew":
                return dts(new ArrayList<>(catalogue.values()), false);
            case "tvSelectSearchNew":
                return queue.isEmpty() ? "" : dts(queue, true);
            case MODE_SELECT:
            case MODE_TOP:
            case MODE_DELETE:
                Map<String, String> song = catalogue.get(q.get("songid"));
                if (song == null) {
                    return "";
                }
                queue.remove(song);
                if (MODE_SELECT.equals(mode)) {
                    queue.add(song);
                } else if (MODE_TOP.equals(mode)) {
                    queue.add(0, song);
                }
                return "success";
            default:
                return "";
        }
    }

    private static String dts(List<Map<String, String>> songs, boolean queue) {
        JsonArray dts = new JsonArray();
        for (Map<String, String> s : songs) {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"songName", "Singer", "SongFileName", "videopath"}) {
                o.addProperty(key, s.get(key));
            }
            o.addProperty("sign1", "");
            o.addProperty("sign2", "");
            if (queue) {
                o.addProperty("mtype", "1");
                o.addProperty("cSongName", s.get("songName"));
                o.addProperty("cSinger", s.get("Singer"));
                o.addProperty("isCn", "1");
                o.addProperty("serverUrl", "");
                o.addProperty("SongBM", s.get("SongBM"));
                o.addProperty("Musictrack", s.get("Musictrack"));
            } else {
                o.addProperty("MusicTrack", s.get("Musictrack"));
            }
            dts.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("dts", dts);
        return root.toString();
    }

    public static void main(String[] args) throws Exception {
        List<Map<String, String>> songs = new ArrayList<>();
        if (args.length > 1) {
            String[] keys = {"SongBM", "songName", "Singer", "SongFileName", "videopath", "Musictrack"};
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length < keys.length) continue;
                Map<String, String> song = new HashMap<>();
                for (int i = 0; i < keys.length; i++) song.put(keys[i], f[i]);
                songs.add(song);
            }
        }
        KtvServer server = new KtvServer(args.length > 0 ? Integer.parseInt(args[0]) : 8011, songs,
                args.length > 2 ? Integer.parseInt(args[2]) : 1, args.length > 3 ? args[3] : null).start();
        System.out.println("KTV server stand-in at " + server.url());
    }
}
