/*
 * Answers an HTTP request with fixed JSON chosen by the "type" parameter. Types 1 and 2 each build
 * an array of ten song objects with a numbered name and an empty PATH. Type 3 replies with a fixed
 * text string, and any other number replies with an empty body.
 */
package com.calvilix.ktv.handler;

import android.util.Log;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoDataHandler implements com.yanzhenjie.andserver.RequestHandler {

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context) throws IOException {

        Map<String, String> paramMap = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);

        // The type parameter is required. A missing or non-numeric value makes this line or
        // parseInt throw before any response fields are set.
        String decode = URLDecoder.decode(paramMap.get("type"), "utf-8");
        int Type = Integer.parseInt(decode);

        JSONArray jsonArray = new JSONArray();

        // Stays empty for any type other than 1, 2 or 3, so the body is then an empty string.
        String jsonStr = "";

        try {

            if (Type == 1) {
                for (int i = 0; i < 10; i++) {
                    JSONObject jsonObject = new JSONObject();
                    // The loop index is appended to the name, giving ten distinct names numbered 0
                    // to 9.
                    jsonObject.put("SONGNAME", "爱情买卖" + i);
                    jsonObject.put("PATH", "");
                    jsonArray.put(jsonObject);
                }
                jsonStr = jsonArray.toString();
            } else if (Type == 2) {
                for (int i = 0; i < 10; i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("SONGNAME", "it Posible" + i);
                    jsonObject.put("PATH", "");
                    jsonArray.put(jsonObject);
                }
                jsonStr = jsonArray.toString();
            } else if (Type == 3) {
                URLDecoder.decode(paramMap.get("filename"), "utf-8");
                jsonStr = "完成";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For type 3 this logs an empty array, because that branch never fills jsonArray.
        Log.d("SingerHandler", "json =" + jsonArray.toString());

        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(jsonStr, "utf-8");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);
    }

}
