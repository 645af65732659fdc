// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.RequestHandler), written for this project.
package com.yanzhenjie.andserver;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/** Answers the requests of the path it is registered for; the response starts as 200 OK. */
public interface RequestHandler {
    void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException;
}
