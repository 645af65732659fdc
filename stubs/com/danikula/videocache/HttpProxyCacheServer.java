// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer), written for this
// project: a small loopback HTTP proxy that streams a remote file to its clients while writing it
// into the cache folder, tells the listeners the percentage, and keeps the folder within its limits.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.danikula.videocache.headers.HeaderInjector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String TEMP_SUFFIX = ".download";

    /** Running downloads by their final cache file, shared by every server on the same folder. */
    private static final Map<File, Download> DOWNLOADS = new HashMap<>();

    private final File cacheRoot;
    private final HeaderInjector headerInjector;
    private final int maxCacheFilesCount;
    private final long maxCacheSize;
    private final Map<String, Set<CacheListener>> listeners = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ServerSocket serverSocket;
    private final int port;

    private HttpProxyCacheServer(File cacheRoot, HeaderInjector headerInjector, int maxCacheFilesCount,
                                 long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.headerInjector = headerInjector;
        this.maxCacheFilesCount = maxCacheFilesCount;
        this.maxCacheSize = maxCacheSize;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the proxy's server socket", e);
        }
        port = serverSocket.getLocalPort();
        Thread acceptor = new Thread(this::acceptLoop, "VideoCache-proxy-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The cached file's file:// url once the whole file is in the cache, else a loopback url that
     * streams the remote file while caching it.
     */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True once the whole remote file is in the cache. */
    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            Set<CacheListener> set = listeners.get(url);
            if (set == null) {
                set = new LinkedHashSet<>();
                listeners.put(url, set);
            }
            set.add(cacheListener);
        }
    }

    private void notifyListeners(final File file, final String url, final int percents) {
        final List<CacheListener> targets;
        synchronized (listeners) {
            Set<CacheListener> set = listeners.get(url);
            if (set == null || set.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(set);
        }
        mainHandler.post(() -> {
            for (CacheListener listener : targets) {
                listener.onCacheAvailable(file, url, percents);
            }
        });
    }

    /** The cache file of a url: the md5 of the url, with the extension of the url's path. */
    private File cacheFile(String url) {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') && path.length() - dot <= 6 ? path.substring(dot) : "";
        return new File(cacheRoot, md5(url) + extension);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                Log.w(TAG, "accept: " + e);
            }
        }
    }

    /** Answers one client: GET/HEAD of /<url-encoded remote url>, with an optional "bytes=N-" range. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            long start = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("range:")) {
                    String spec = lower.substring(6).trim();
                    if (spec.startsWith("bytes=")) {
                        int dash = spec.indexOf('-');
                        if (dash > 6) {
                            start = Long.parseLong(spec.substring(6, dash).trim());
                        }
                    }
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || !parts[1].startsWith("/")) {
                return;
            }
            boolean head = "HEAD".equalsIgnoreCase(parts[0]);
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            respond(url, start, head, out);
            out.flush();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "client closed: " + e);
        }
    }

    private void respond(String url, long start, boolean head, OutputStream out) throws IOException {
        Download download;
        File file = cacheFile(url);
        // DOWNLOADS is static, so two servers asked for the same url share one download and one
        // temporary file, whereas in AndroidVideoCache each server keeps its own clients per url.
        synchronized (DOWNLOADS) {
            download = DOWNLOADS.get(file);
            if (download == null && !file.exists()) {
                download = new Download(url, file);
                DOWNLOADS.put(file, download);
                pool.execute(download);
            }
            if (download != null) {
                download.owners.add(this);
            }
        }

        long total;
        String mime;
        RandomAccessFile source;
        if (download == null) {
            file.setLastModified(System.currentTimeMillis());
            total = file.length();
            mime = guessMime(url);
            source = new RandomAccessFile(file, "r");
        } else {
            synchronized (download) {
                download.awaitHeaders();
                total = download.total;
                mime = download.mime;
                source = new RandomAccessFile(download.done ? download.file : download.temp, "r");
            }
        }
        try {
            if (total >= 0 && start >= total && start > 0) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                return;
            }
            StringBuilder headers = new StringBuilder(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            headers.append("Accept-Ranges: bytes\r\n");
            headers.append("Content-Type: ").append(mime).append("\r\n");
            if (total >= 0) {
                headers.append("Content-Length: ").append(total - start).append("\r\n");
                if (start > 0) {
                    headers.append("Content-Range: bytes ").append(start).append('-').append(total - 1)
                            .append('/').append(total).append("\r\n");
                }
            }
            headers.append("Connection: close\r\n\r\n");
            out.write(headers.toString().getBytes(StandardCharsets.US_ASCII));
            if (head) {
                return;
            }
            byte[] buffer = new byte[64 * 1024];
            long position = start;
            while (true) {
                long available = download == null ? total : download.awaitBytesAfter(position);
                if (position >= available) {
                    break;
                }
                source.seek(position);
                int n = source.read(buffer, 0, (int) Math.min(buffer.length, available - position));
                if (n <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                position += n;
            }
        } finally {
            source.close();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static String guessMime(String url) {
        String mime = URLConnection.guessContentTypeFromName(url);
        return mime != null ? mime : "application/octet-stream";
    }

    /** Deletes the least recently used cache files until the folder is within both limits. */
    private void trimCache(File keep) {
        synchronized (DOWNLOADS) {
            File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(TEMP_SUFFIX));
            if (files == null) {
                return;
            }
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            long size = 0;
            for (File f : files) {
                size += f.length();
            }
            int count = files.length;
            for (File f : files) {
                if (count <= maxCacheFilesCount && size <= maxCacheSize) {
                    break;
                }
                if (f.equals(keep)) {
                    continue;
                }
                long length = f.length();
                if (f.delete()) {
                    count--;
                    size -= length;
                    Log.d(TAG, "Cache trimmed: " + f.getName());
                }
            }
        }
    }

    /** Fetches one remote file into its temporary cache file, resuming what an earlier try left. */
    private final class Download implements Runnable {
        final String url;
        final File file;
        final File temp;
        final Set<HttpProxyCacheServer> owners = new LinkedHashSet<>();
        long total = -1;
        long available;
        String mime;
        boolean headersKnown;
        boolean done;
        IOException failure;

        Download(String url, File file) {
            this.url = url;
            this.file = file;
            this.temp = new File(file.getPath() + TEMP_SUFFIX);
        }

        synchronized void awaitHeaders() throws IOException {
            while (!headersKnown && !done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
            if (!headersKnown) {
                throw failure != null ? failure : new IOException("Download failed: " + url);
            }
        }

        /** Waits until there are bytes after position or the download ended; the bytes available. */
        synchronized long awaitBytesAfter(long position) throws IOException {
            while (available <= position && !done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
            if (available <= position && failure != null) {
                throw failure;
            }
            return available;
        }

        private void dispatch(File f, int percents) {
            List<HttpProxyCacheServer> servers;
            synchronized (DOWNLOADS) {
                servers = new ArrayList<>(owners);
            }
            for (HttpProxyCacheServer server : servers) {
                server.notifyListeners(f, url, percents);
            }
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                cacheRoot.mkdirs();
                long offset = temp.exists() ? temp.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (headerInjector != null) {
                    Map<String, String> extra = headerInjector.addHeaders(url);
                    if (extra != null) {
                        for (Map.Entry<String, String> header : extra.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                    // resumes after the bytes already in the temporary file
                } else if (code / 100 == 2) {
                    offset = 0;
                } else {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long length = connection.getContentLengthLong();
                String type = connection.getContentType();
                try (InputStream in = connection.getInputStream();
                     RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
                    out.setLength(offset);
                    out.seek(offset);
                    synchronized (this) {
                        total = length < 0 ? -1 : offset + length;
                        mime = type != null ? type : guessMime(url);
                        available = offset;
                        headersKnown = true;
                        notifyAll();
                    }
                    byte[] buffer = new byte[64 * 1024];
                    int lastPercents = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        long now;
                        synchronized (this) {
                            available += n;
                            now = available;
                            notifyAll();
                        }
                        int percents = total > 0 ? (int) (now * 100 / total) : 0;
                        if (percents != lastPercents && percents < 100) {
                            lastPercents = percents;
                            dispatch(temp, percents);
                        }
                    }
                }
                synchronized (this) {
                    if (total >= 0 && available < total) {
                        throw new IOException("Source closed at " + available + " of " + total + " bytes: " + url);
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("Cannot rename " + temp + " to " + file);
                    }
                    total = available;
                    done = true;
                    notifyAll();
                }
                file.setLastModified(System.currentTimeMillis());
                dispatch(file, 100);
                trimCache(file);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Caching " + url + " failed: " + e);
                synchronized (this) {
                    failure = e instanceof IOException ? (IOException) e : new IOException(e);
                    done = true;
                    notifyAll();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (DOWNLOADS) {
                    DOWNLOADS.remove(file);
                }
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;
        private HeaderInjector headerInjector;
        private int maxCacheFilesCount = Integer.MAX_VALUE;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        /**
         * In this stub trimCache keeps the folder within both the count and the size limit at
         * once, whereas in AndroidVideoCache maxCacheFilesCount and maxCacheSize each replace the
         * disk-usage policy, so only the last of them called applies.
         */
        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            File root = cacheRoot != null ? cacheRoot : new File(context.getCacheDir(), "video-cache");
            return new HttpProxyCacheServer(root, headerInjector, maxCacheFilesCount, maxCacheSize);
        }
    }
}
