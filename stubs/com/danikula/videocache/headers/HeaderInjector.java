// Stand-in for AndroidVideoCache (com.danikula.videocache.headers.HeaderInjector), written for
// this project.
package com.danikula.videocache.headers;

import java.util.Map;

/** Headers to send with the request for a url's remote file. */
public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
