/*
 * Answers an HTTP request for a page of songs, either by a singer resolved with
 * SongDao.getSingerByNameOrId (type 1) or by a key passed directly to DbSqlManager.Search (type
 * 2). The search returns a count that, with the page size and offset, drives
 * DbSqlManager.getSongDetailList. Each Song becomes a JSON object with null fields sent as empty
 * strings, and SONGNAME and SINGER may be converted to lowercase pinyin. Parameter errors produce
 * a one-element array with result -1 and a message. The text kept in the body field is written at
 * the end of handle with status 200 and a wildcard CORS header.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PinyinConverter;
import com.fentaria.bases.utils.Common;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongBySingerHandler implements com.yanzhenjie.andserver.RequestHandler {
    /**
     * Response text set by buildError or by the song loop and written as the entity at the end of
     * handle.
     */
    private String body;

    private static final String TAG = "i";

    /**
     * Wraps a message in a one-element array, [{"result":-1,"message":...}], the error shape this
     * handler returns.
     */
    private String buildError(String error) {
        JSONArray mJSONArray = new JSONArray();
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("result", -1);
            mJSONObject.put("message", error);
            mJSONArray.put(mJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJSONArray.toString();
    }

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)
            throws IOException {
        String key;
        String type;
        Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
        Logger.debug(TAG, "This method is into");
        // Both key and type must be present; if either is missing, all lookups are skipped and the
        // error body is sent.
        if (!params.containsKey("key") || !params.containsKey("type")) {
            body = buildError("key or type is not null");
        } else {
            key = URLDecoder.decode(params.get("key"), "utf-8");
            type = URLDecoder.decode(params.get("type"), "utf-8");

            List<Song> songList = null;

            JSONArray mJSONArray = new JSONArray();
            // A request without page or num uses 1 and 50.
            int page = 1;
            int pageSize = 50;
            if (params.containsKey("page")) {
                page = Integer.parseInt(URLDecoder.decode(params.get("page"), "utf-8"));
            }
            if (params.containsKey("num")) {
                pageSize = Integer.parseInt(URLDecoder.decode(params.get("num"), "utf-8"));
            }
            // Offset of the first row: page 2 with the default num of 50 gives (2 - 1) * 50 = 50.
            int startNum = (page - 1) * pageSize;
            // The starting 1 is always overwritten by the parse below, or the method returns
            // before using it.
            int mType = 1;
            try {
                mType = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.d("SearchHandler", "this is not number");
                // A non-numeric type gets an error body.
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
                response.setEntity(new org.apache.http.entity.StringEntity(buildError("type is not number"), "utf-8"));
                // Returns early with its own entity, so the body field is not touched on this
                // path.
                return;
            }
            Logger.debug(TAG, "page =" + page + "  num =" + pageSize + "  type =" + mType + " songtypeid =" + key);
            try {
                // Type 1 treats key as a singer name or id, then searches by the singer's stored
                // name with 4 as the second argument; an unknown singer leaves songList null.
                if (mType == 1) {
                    Singer singer = SongDao.getSingerByNameOrId(key, false);
                    Logger.debug(TAG, " cs =" + singer);
                    if (singer != null) {
                        int songCount = DbSqlManager.Search(singer.getName(), 4, "", 0, "");
                        // Passes on the count from Search, so the search must run before the
                        // detail list is fetched.
                        songList = DbSqlManager.getSongDetailList(pageSize, startNum, songCount);
                    }
                } else if (mType == 2) {
                    int songCount = DbSqlManager.Search(key, 5, "", 0, "");
                    songList = DbSqlManager.getSongDetailList(pageSize, startNum, songCount);
                }
                Log.e("SongBySingerHandler", "singerId:=---songList22222:" + songList);
                // With no list, body is an empty array.
                if (songList != null) {
                    for (int i = 0; i < songList.size(); i++) {
                        Song songDetail = songList.get(i);
                        JSONObject mJSONObject = new JSONObject();
                        mJSONObject.put("SONGBM", (songDetail.getSongCode() == null ? "" : songDetail.getSongCode()));

                        // Language 1 sends both names as stored, with null turned into empty
                        // strings; other languages use the raw values, converted to pinyin when
                        // isPinyinbyPhone is set.
                        if (SingsKtvApplication.currentLanguage == 1) {
                            mJSONObject.put("SONGNAME", (songDetail.getSongName() == null ? "" : songDetail.getSongName()));
                            mJSONObject.put("SINGER", (songDetail.getSinger() == null ? "" : songDetail.getSinger()));
                        } else {
                            String singer_name = songDetail.getSinger();
                            String song_name = songDetail.getSongName();

                            if (SingsKtvApplication.isPinyinbyPhone) {
                                // One converter serves both names. An exception from either
                                // conversion skips both puts, so the song gets neither SONGNAME
                                // nor SINGER.
                                try {
                                    PinyinConverter converter = new PinyinConverter();
                                    if (!TextUtils.isEmpty(song_name)) {
                                        if (Common.isContainChinese(song_name)) {
                                            // A trailing space is added after each character, so
                                            // "AB" becomes "A B ", before LOWERCASE conversion
                                            // with an empty separator.
                                            song_name = song_name.replaceAll("(.{1})", "$1 ");
                                        }
                                        song_name = converter.toPinyin(song_name, "", PinyinConverter.CaseFormat.LOWERCASE);
                                    }
                                    if (!TextUtils.isEmpty(singer_name)) {
                                        if (Common.isContainChinese(singer_name)) {
                                            singer_name = singer_name.replaceAll("(.{1})", "$1 ");
                                        }
                                        singer_name = converter.toPinyin(singer_name, "", PinyinConverter.CaseFormat.LOWERCASE);
                                    }
                                    mJSONObject.put("SONGNAME", (song_name));
                                    mJSONObject.put("SINGER", (singer_name));
                                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null name reaches put as null, which org.json treats as
                                // removing the key, so that field is left out.
                                mJSONObject.put("SONGNAME", (song_name));
                                mJSONObject.put("SINGER", (singer_name));
                            }
                        }
                        // The remaining fields are copied one to one, each null replaced by an
                        // empty string.
                        mJSONObject.put("ZS", (songDetail.getZs() == null ? "" : songDetail.getZs()));
                        mJSONObject.put("SONGTYPE", (songDetail.getSongType() == null ? "" : songDetail.getSongType()));
                        mJSONObject.put("LANG", (songDetail.getLanguage() == null ? "" : songDetail.getLanguage()));
                        mJSONObject.put("ServerName", (songDetail.getServerName() == null ? "" : songDetail.getServerName()));
                        mJSONObject.put("PATH", (songDetail.getPath() == null ? "" : songDetail.getPath()));
                        mJSONObject.put("FILENAME", (songDetail.getFileName() == null ? "" : songDetail.getFileName()));
                        mJSONObject.put("SPELL", (songDetail.getSpell() == null ? "" : songDetail.getSpell()));
                        mJSONObject.put("VOLUME", (songDetail.getVolume() == null ? "" : songDetail.getVolume()));
                        mJSONObject.put("MAXVOL", (songDetail.getMaxVolume() == null ? "" : songDetail.getMaxVolume()));
                        mJSONObject.put("MINVOL", (songDetail.getMinVolume() == null ? "" : songDetail.getMinVolume()));
                        mJSONObject.put("MUSICTRACK", (songDetail.getMusicTrack() == null ? "" : songDetail.getMusicTrack()));
                        mJSONObject.put("CHOURS", (songDetail.getChorus() == null ? "" : songDetail.getChorus()));
                        mJSONObject.put("EXIST", (songDetail.getExist() == null ? "" : songDetail.getExist()));
                        mJSONObject.put("NEWSONG", (songDetail.getNewSong() == null ? "" : songDetail.getNewSong()));
                        mJSONObject.put("STROKE", (songDetail.getStroke() == null ? "" : songDetail.getStroke()));
                        mJSONObject.put("BRIGHTNESS", (songDetail.getBrightness() == null ? "" : songDetail.getBrightness()));
                        mJSONObject.put("SATURATION", (songDetail.getSaturation() == null ? "" : songDetail.getSaturation()));
                        mJSONObject.put("CONTRAST", (songDetail.getContrast() == null ? "" : songDetail.getContrast()));
                        mJSONObject.put("ORDERTIMES", (songDetail.getOrderTimes() == null ? "" : songDetail.getOrderTimes()));
                        mJSONObject.put("MEDIAINFO", (songDetail.getMediaInfo() == null ? "" : songDetail.getMediaInfo()));
                        mJSONObject.put("CLOUD", (songDetail.getCloud() == null ? "" : songDetail.getCloud()));
                        mJSONObject.put("CLOUDDOWN", (songDetail.getCloudDown() == null ? "" : songDetail.getCloudDown()));
                        mJSONObject.put("CLOUDPLAY", (songDetail.getCloudPlay() == null ? "" : songDetail.getCloudPlay()));
                        mJSONObject.put("MOVIE", (songDetail.getMovie() == null ? "" : songDetail.getMovie()));
                        mJSONObject.put("HD", (songDetail.getHd() == null ? "" : songDetail.getHd()));
                        mJSONObject.put("MEDIAARRAY", (songDetail.getMediaArray() == null ? "" : songDetail.getMediaArray()));
                        mJSONArray.put(mJSONObject);
                    }
                    // Serialized only after the loop ends, so one string holds every song object
                    // built.
                    body = mJSONArray.toString();
                } else {
                    body = mJSONArray.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Results and errors are sent the same way: UTF-8 text, status 200 and
        // Access-Control-Allow-Origin set to *.
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(body, "utf-8");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);
    }
}
