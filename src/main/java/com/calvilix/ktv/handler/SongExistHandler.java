package com.calvilix.ktv.handler;

import com.calvilix.ktv.SingsKtvApplication;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongExistHandler implements c.g.a.d_2 {
    private String cachedValue = "";

    @Override
    public void a(h.a.b.o request, h.a.b.r response,
                      h.a.b.o0.d_2 httpContext) throws IOException {
        Map<String, String> params = c.g.a.m.f_2.i(request);

        if (params.containsKey("songid")) {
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
            h.a.b.j0.h_2 entity = new h.a.b.j0.h_2(mJsonArray.toString(), "utf-8");
            response.f(200);
            response.d(entity);
        }


    }
}
