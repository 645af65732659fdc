// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.website.AssetsWebsite), written for this
// project: serves the files under the app's assets/<rootPath>, index.html for a folder.
package com.yanzhenjie.andserver.website;

import android.content.res.AssetManager;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AssetsWebsite implements WebSite {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("js", "application/javascript");
        MIME_TYPES.put("css", "text/css");
        MIME_TYPES.put("json", "application/json");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("xml", "text/xml");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("ico", "image/x-icon");
        MIME_TYPES.put("svg", "image/svg+xml");
        MIME_TYPES.put("woff", "font/woff");
        MIME_TYPES.put("woff2", "font/woff2");
        MIME_TYPES.put("ttf", "font/ttf");
    }

    private final AssetManager assetManager;
    private final String rootPath;

    public AssetsWebsite(AssetManager assetManager, String rootPath) {
        this.assetManager = assetManager;
        String root = rootPath == null ? "" : rootPath;
        while (root.startsWith("/")) {
            root = root.substring(1);
        }
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        this.rootPath = root;
    }

    @Override
    public boolean intercept(HttpRequest request, HttpContext context) {
        return findAsset(request) != null;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        String asset = findAsset(request);
        if (asset == null) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = assetManager.open(asset)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(new ByteArrayEntity(out.toByteArray(), ContentType.create(mimeType(asset))));
    }

    /** The asset that answers the request's path, or null when there is none. */
    private String findAsset(HttpRequest request) {
        String path = requestPath(request.getRequestLine().getUri());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String asset = rootPath.isEmpty() ? path : (path.isEmpty() ? rootPath : rootPath + "/" + path);
        if (asset.endsWith("/")) {
            asset = asset.substring(0, asset.length() - 1);
        }
        if (!asset.isEmpty() && exists(asset)) {
            return asset;
        }
        String index = asset.isEmpty() ? "index.html" : asset + "/index.html";
        return exists(index) ? index : null;
    }

    private boolean exists(String asset) {
        try {
            assetManager.open(asset).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String requestPath(String uri) {
        int scheme = uri.indexOf("://");
        if (scheme >= 0) {
            int slash = uri.indexOf('/', scheme + 3);
            uri = slash >= 0 ? uri.substring(slash) : "/";
        }
        int query = uri.indexOf('?');
        if (query >= 0) {
            uri = uri.substring(0, query);
        }
        int fragment = uri.indexOf('#');
        if (fragment >= 0) {
            uri = uri.substring(0, fragment);
        }
        try {
            return URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return uri;
        }
    }

    private static String mimeType(String asset) {
        int dot = asset.lastIndexOf('.');
        String ext = dot >= 0 ? asset.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String type = MIME_TYPES.get(ext);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(asset);
        }
        return type == null ? "application/octet-stream" : type;
    }
}
