// Stand-in for AndServer 1.x's server core, written for this project: it hands the serving on to
// httpcore 4.4's own server (org.apache.http.impl.bootstrap), whose handlers have the same shape.
package com.yanzhenjie.andserver;

import com.yanzhenjie.andserver.filter.Filter;
import com.yanzhenjie.andserver.website.WebSite;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class HttpCoreServer implements Server {

    private final InetAddress inetAddress;
    private final int port;
    private final int timeoutMillis;
    private final WebSite website;
    private final Map<String, RequestHandler> handlers;
    private final Filter filter;
    private final ServerListener listener;

    private HttpServer httpServer;
    private boolean starting;

    private HttpCoreServer(Builder builder) {
        this.inetAddress = builder.inetAddress;
        this.port = builder.port;
        this.timeoutMillis = builder.timeoutMillis;
        this.website = builder.website;
        this.handlers = new LinkedHashMap<>(builder.handlers);
        this.filter = builder.filter;
        this.listener = builder.listener;
    }

    @Override
    public synchronized void startup() {
        if (httpServer != null || starting) {
            return;
        }
        starting = true;
        new Thread(() -> {
            try {
                ServerBootstrap bootstrap = ServerBootstrap.bootstrap()
                        .setListenerPort(port)
                        .setSocketConfig(SocketConfig.custom()
                                .setSoTimeout(timeoutMillis)
                                .setSoReuseAddress(true)
                                .setTcpNoDelay(true)
                                .build())
                        .setServerInfo("AndServer")
                        .registerHandler("*", new Dispatcher());
                if (inetAddress != null) {
                    bootstrap.setLocalAddress(inetAddress);
                }
                HttpServer server = bootstrap.create();
                server.start();
                synchronized (HttpCoreServer.this) {
                    httpServer = server;
                    starting = false;
                }
                if (listener != null) {
                    listener.onStarted();
                }
            } catch (Exception e) {
                synchronized (HttpCoreServer.this) {
                    starting = false;
                }
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }, "AndServer-startup").start();
    }

    @Override
    public synchronized boolean isRunning() {
        return httpServer != null;
    }

    @Override
    public synchronized void shutdown() {
        final HttpServer server = httpServer;
        if (server == null) {
            return;
        }
        httpServer = null;
        new Thread(() -> {
            server.shutdown(3, TimeUnit.SECONDS);
            if (listener != null) {
                listener.onStopped();
            }
        }, "AndServer-shutdown").start();
    }

    /** Routes a request by its path to the registered handler, else to the website, else 404. */
    private final class Dispatcher implements HttpRequestHandler {
        @Override
        public void handle(HttpRequest request, HttpResponse response, HttpContext context)
                throws HttpException, IOException {
            String path = pathOf(request.getRequestLine().getUri());
            RequestHandler handler = handlers.get(path);
            if (handler == null && website != null && website.intercept(request, context)) {
                handler = website;
            }
            if (handler == null) {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                response.setEntity(new StringEntity("Not found: " + path, ContentType.TEXT_PLAIN));
                return;
            }
            if (filter != null) {
                filter.doFilter(handler, request, response, context);
            } else {
                handler.handle(request, response, context);
            }
        }
    }

    /** The path of a request-line URI, without scheme, host, query or fragment. */
    static String pathOf(String uri) {
        int scheme = uri.indexOf("://");
        if (scheme >= 0) {
            int slash = uri.indexOf('/', scheme + 3);
            uri = slash >= 0 ? uri.substring(slash) : "/";
        }
        int end = uri.length();
        int query = uri.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = uri.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return uri.substring(0, end);
    }

    static final class Builder implements Server.Builder {
        private InetAddress inetAddress;
        private int port = 8080;
        private int timeoutMillis = 10 * 1000;
        private WebSite website;
        private final Map<String, RequestHandler> handlers = new LinkedHashMap<>();
        private Filter filter;
        private ServerListener listener;

        @Override
        public Server.Builder inetAddress(InetAddress inetAddress) {
            this.inetAddress = inetAddress;
            return this;
        }

        @Override
        public Server.Builder port(int port) {
            this.port = port;
            return this;
        }

        @Override
        public Server.Builder timeout(int timeout, TimeUnit timeUnit) {
            this.timeoutMillis = (int) Math.min(Integer.MAX_VALUE, timeUnit.toMillis(timeout));
            return this;
        }

        @Override
        public Server.Builder website(WebSite website) {
            this.website = website;
            return this;
        }

        @Override
        public Server.Builder registerHandler(String path, RequestHandler handler) {
            handlers.put(path, handler);
            return this;
        }

        @Override
        public Server.Builder filter(Filter filter) {
            this.filter = filter;
            return this;
        }

        @Override
        public Server.Builder listener(ServerListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Server build() {
            return new HttpCoreServer(this);
        }
    }
}
