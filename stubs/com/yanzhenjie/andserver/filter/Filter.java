// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.filter.Filter), written for this project.
package com.yanzhenjie.andserver.filter;

import com.yanzhenjie.andserver.RequestHandler;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/** Wraps every handler call of a server; it must call the handler itself. */
public interface Filter {
    void doFilter(RequestHandler handler, HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException;
}
