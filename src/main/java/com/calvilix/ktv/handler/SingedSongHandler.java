/*
 * Serves HTTP requests about songs already sung, which the application keeps in its sung-song map.
 * A "search" request copies the map's values through getSingedSongs and writes each one's code,
 * name and singer into a JSON array. A "delete" request removes one entry by its code. Both
 * branches read their parameters URL-decoded as UTF-8 from the parsed request map.
 */
package com.calvilix.ktv.handler;

import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import app.convert.ScriptConverter;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.util.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingedSongHandler implements com.yanzhenjie.andserver.RequestHandler {
    private static final String tag = CollectHandler.class.getSimpleName();

    @SuppressWarnings("rawtypes")
    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response,
                      org.apache.http.protocol.HttpContext context) throws IOException {
        // Only "search" and "delete" do anything; any other type value leaves the response as the
        // server set it.
        Map datas = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
        String type = (String) datas.get("type");
        String bmno = null;
        type = URLDecoder.decode(type, "utf-8");
        switch (type) {
            case "search":
                JSONArray jsonArray = new JSONArray();
                List<SelectedSong> list = getSingedSongs();
                String sLang = (String) datas.get("curlang");
                sLang = URLDecoder.decode(sLang, "utf-8");
                // curlang must parse as an integer, or NumberFormatException ends the request; 1
                // sends names and singers through reverseString, any other value sends them as
                // stored.
                int curLang = Integer.parseInt(sLang);
                // With no sung songs nothing below runs, so this branch sets no status, header or
                // body.
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("SONGBM", list.get(i).getSongCode());
                            if (curLang == 1) {
                                jsonObject.put("SONGNAME", ScriptConverter.getInstance().reverseString(list.get(i).getSongName()));
                                jsonObject.put("SINGER", ScriptConverter.getInstance().reverseString(list.get(i).getSinger()));
                            } else {
                                jsonObject.put("SONGNAME", list.get(i).getSongName());
                                jsonObject.put("SINGER", list.get(i).getSinger());
                            }
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(tag, "json =" + jsonArray.toString());
                    org.apache.http.entity.StringEntity stringEntity = new org.apache.http.entity.StringEntity(jsonArray.toString(), "utf-8");
                    // The wildcard CORS header lets a page from any origin read the JSON.
                    response.addHeader("Access-Control-Allow-Origin", "*");
                    response.setStatusCode(200);
                    response.setEntity(stringEntity);
                }
                break;
            case "delete":
                bmno = (String) datas.get("bmno");
                bmno = URLDecoder.decode(bmno, "utf-8");
                // Removes the entry for the decoded bmno and writes nothing back, so the response
                // keeps its defaults.
                SingsKtvApplication.getmInstance().removeSingedSong(bmno);
                break;
        }
    }

    /**
     * Copies the map's values into a new list in the map's value order, so an empty map gives an
     * empty list; the time taken is logged in milliseconds.
     */
    public List<SelectedSong> getSingedSongs() {
        List<SelectedSong> songList = new ArrayList<SelectedSong>();
        Map<String, SelectedSong> singedSongMap = SingsKtvApplication.getmInstance().getmSingedSongMap();
        long time1 = System.currentTimeMillis();
        if (singedSongMap.size() > 0) {
            for (SelectedSong song : singedSongMap.values()) {
                songList.add(song);
            }
        }
        long time2 = System.currentTimeMillis();
        Logger.log(tag, "time =" + (time2 - time1));
        return songList;
    }
}
