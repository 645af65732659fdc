/*
 * Reports whether a song id passes the application's contains check. It replies [{"yidian":"1"}]
 * when it does and [{"yidian":"0"}] otherwise.
 */
package com.calvilix.ktv.handler;

import com.calvilix.ktv.SingsKtvApplication;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongExistHandler implements com.yanzhenjie.andserver.RequestHandler {
    private String cachedValue = "";

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response,
                      org.apache.http.protocol.HttpContext httpContext) throws IOException {
        Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);

        // Without a songid parameter, neither a status nor an entity is set on the response.
        if (params.containsKey("songid")) {
            // URL decoding turns "%20" and "+" into spaces, so the lookup uses the decoded id.
            String songId = URLDecoder.decode(params.get("songid"),
                    "utf-8");
            boolean b = SingsKtvApplication.getmInstance().contains(0, songId);
            JSONArray mJsonArray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            try {
                jsonobject.put("yidian", b ? "1" : "0");
                mJsonArray.put(jsonobject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(mJsonArray.toString(), "utf-8");
            response.setStatusCode(200);
            response.setEntity(entity);
        }


    }
}
