// Stand-in for AndroidVideoCache (com.danikula.videocache.CacheListener), written for this project.
package com.danikula.videocache;

import java.io.File;

/** Told, on the main thread, how much of a url's file is in the cache (the file is final at 100). */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
