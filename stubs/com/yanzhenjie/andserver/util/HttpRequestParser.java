// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.util.HttpRequestParser), written for this
// project: only parseParams, which the app's handlers call.
package com.yanzhenjie.andserver.util;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HttpRequestParser {

    private HttpRequestParser() {
    }

    /**
     * The parameters of the query string and of a url-encoded (form) body. Values are handed back
     * as they came, still url-encoded: the handlers decode them themselves.
     */
    public static Map<String, String> parseParams(HttpRequest request) throws IOException {
        Map<String, String> params = new HashMap<>();
        String uri = request.getRequestLine().getUri();
        int query = uri.indexOf('?');
        if (query >= 0) {
            String queryString = uri.substring(query + 1);
            int fragment = queryString.indexOf('#');
            if (fragment >= 0) {
                queryString = queryString.substring(0, fragment);
            }
            parse(queryString, params);
        }
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null && isForm(entity)) {
                parse(EntityUtils.toString(entity, "UTF-8"), params);
            }
        }
        return params;
    }

    private static boolean isForm(HttpEntity entity) {
        Header contentType = entity.getContentType();
        return contentType == null
                || contentType.getValue().toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
    }

    private static void parse(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair.trim(), "");
            } else {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            }
        }
    }
}
