// Stand-in for AndServer 1.x (com.yanzhenjie.andserver.website.WebSite), written for this project.
package com.yanzhenjie.andserver.website;

import com.yanzhenjie.andserver.RequestHandler;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

/** Answers the paths no handler is registered for, when intercept says it has them. */
public interface WebSite extends RequestHandler {
    boolean intercept(HttpRequest request, HttpContext context);
}
