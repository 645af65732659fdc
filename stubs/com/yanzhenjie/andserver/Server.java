// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.Server), written for this project:
// only the members the app calls.
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.filter.Filter;
import com.yanzhenjie.andserver.website.WebSite;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public interface Server {

    /** Starts serving on a worker thread; the listener hears onStarted or onError from there. */
    void startup();

    boolean isRunning();

    /** Stops serving on a worker thread; the listener hears onStopped from there. */
    void shutdown();

    interface Builder {
        Builder inetAddress(InetAddress inetAddress);

        Builder port(int port);

        Builder timeout(int timeout, TimeUnit timeUnit);

        Builder website(WebSite website);

        Builder registerHandler(String path, RequestHandler handler);

        Builder filter(Filter filter);

        Builder listener(ServerListener listener);

        Server build();
    }

    interface ServerListener {
        void onStarted();

        void onStopped();

        void onError(Exception e);
    }
}
