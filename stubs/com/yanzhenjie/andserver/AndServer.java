// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.AndServer), written for this project:
// only the entry point the app calls.
package com.yanzhenjie.andserver;

public final class AndServer {

    private AndServer() {
    }

    /** A builder for a server that serves HTTP through httpcore 4.4's own server. */
    public static Server.Builder serverBuilder() {
        return new HttpCoreServer.Builder();
    }
}
