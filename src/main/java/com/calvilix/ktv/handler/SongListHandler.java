/*
 * Serialises the shared static list KtvHelper.searchResults into a JSON array for the HTTP client.
 * Each entry's keys are mapped onto the reply's field names. No request parameters are read, so
 * the reply is whatever the list holds when the request arrives, sent with status 200.
 */
package com.calvilix.ktv.handler;

import android.util.Log;

import com.calvilix.ktv.martin.mtClass.KtvHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListHandler implements com.yanzhenjie.andserver.RequestHandler {

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context) {
        JSONArray jsonArray = new JSONArray();
        try {
            // The list size is re-read on each pass, because the list is static state owned by
            // KtvHelper.
            for (int i = 0; i < KtvHelper.searchResults.size(); i++) {
                JSONObject mJObject = new JSONObject();
                // SONGNAME and SINGER take the csongName and csinger values, while cSongName and
                // cSinger take songName and singer.
                mJObject.put("SONGBM", KtvHelper.searchResults.get(i).get("SongBM"));
                mJObject.put("SONGNAME", KtvHelper.searchResults.get(i).get("csongName"));
                mJObject.put("SINGER", KtvHelper.searchResults.get(i).get("csinger"));
                mJObject.put("cSongName", KtvHelper.searchResults.get(i).get("songName"));
                mJObject.put("cSinger", KtvHelper.searchResults.get(i).get("singer"));
                mJObject.put("isCn", KtvHelper.searchResults.get(i).get("isCn"));
                jsonArray.put(mJObject);
            }
        } catch (JSONException e) {
            // Entries added before a failing put stay in the array and are still sent.
            e.printStackTrace();
        }
        Log.d("SongHandler", "json =" + jsonArray.toString());
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(jsonArray.toString(), "utf-8");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);
    }

}
