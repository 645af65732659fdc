// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.filter.HttpCacheFilter), written for this
// project: gives GET/HEAD answers an ETag and answers 304 when the client already holds that body.
package com.yanzhenjie.andserver.filter;

import com.yanzhenjie.andserver.RequestHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpCacheFilter implements Filter {

    public HttpCacheFilter() {
    }

    @Override
    public void doFilter(RequestHandler handler, HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        handler.handle(request, response, context);

        String method = request.getRequestLine().getMethod();
        if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
            return;
        }
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return;
        }
        HttpEntity entity = response.getEntity();
        // Only a body that can be read again may be hashed before it is sent.
        if (entity == null || !entity.isRepeatable()) {
            return;
        }
        String eTag = "\"" + digest(entity) + "\"";
        response.setHeader("ETag", eTag);
        Header ifNoneMatch = request.getFirstHeader("If-None-Match");
        if (ifNoneMatch != null && matches(ifNoneMatch.getValue(), eTag)) {
            response.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
            response.setEntity(null);
        }
    }

    private static boolean matches(String headerValue, String eTag) {
        for (String tag : headerValue.split(",")) {
            String t = tag.trim();
            if (t.startsWith("W/")) {
                t = t.substring(2);
            }
            if (t.equals("*") || t.equals(eTag)) {
                return true;
            }
        }
        return false;
    }

    private static String digest(HttpEntity entity) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = entity.getContent()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
