/*
 * Returns one page of collected songs for the application's current collectNumber. The rows are
 * read through the selected xUtils DbManager, filtered on Number and ordered by CLOUD. The curlang
 * parameter chooses how names are sent: as stored (0), through ScriptConverter.reverseString (1),
 * or, for other values, as lowercase pinyin when isPinyinbyPhone is set. With no collect number or
 * no DbManager, the reply is an empty array.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import app.convert.ScriptConverter;
import com.calvilix.ktv.model.CollectSong;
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

public class SingerSongHandler implements com.yanzhenjie.andserver.RequestHandler {
    private static final String TAG = "b";

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context) throws IOException {
        // Overwritten with the serialized array before the response is built.
        String Json = null;

        Map<String, String> paramMap = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);

        // The page, num and curlang parameters must all be present and numeric. Otherwise handle
        // throws before any reply is set.
        String decode = URLDecoder.decode(paramMap.get("page"), "utf-8");
        String number = URLDecoder.decode(paramMap.get("num"), "utf-8");
        int langType = Integer.parseInt(URLDecoder.decode(paramMap.get("curlang"), "utf-8"));

        int pageNum = Integer.parseInt(decode);
        int pageSize = Integer.parseInt(number);
        // For example, page 2 with num 20 gives an offset of (2 - 1) * 20 = 20, so rows 21 to 40
        // are requested.
        int dataIndex = (pageNum - 1) * pageSize;

        Logger.log(TAG, "  page =" + pageNum + " number =" + pageSize + " start =" + dataIndex);

        JSONArray jsonArray = new JSONArray();

        List<CollectSong> collectSongs = null;
        String collectNumber = SingsKtvApplication.getmInstance().collectNumber;
        // Continues only when collectNumber is neither null nor empty. Otherwise the reply stays
        // "[]".
        if (false == (collectNumber == null || "".equals(collectNumber))) {
            org.xutils.DbManager selectedDbManager = SingsKtvApplication.getmInstance().getSelectedDbManager();
            if (null != selectedDbManager) {
                try {
                    // The limit and offset apply after the Number filter and CLOUD ordering, so
                    // paging runs over one collect number's songs only.
                    collectSongs = selectedDbManager.selector(CollectSong.class).where("Number", "=", collectNumber)
                            .orderBy("CLOUD", false).limit(pageSize).offset(dataIndex).findAll();

                    if (null != collectSongs) {
                        final int size = collectSongs.size();
                        // An empty page leaves the array empty rather than being treated as an
                        // error.
                        if (size > 0) {
                            for (int pos = 0; pos < size; pos++) {
                                JSONObject mJObject = new JSONObject();
                                CollectSong song = collectSongs.get(pos);
                                mJObject.put("SONGBM", song.getSongCode() == null ? "" : song.getSongCode());
                                // A curlang of 0 sends the stored names. In this branch and in
                                // branch 1, null values become "".
                                if (langType == 0) {
                                    mJObject.put("SONGNAME", song.getSongName() == null ? "" : song.getSongName());
                                    mJObject.put("SINGER", song.getSinger() == null ? "" : song.getSinger());
                                } else if (langType == 1) {
                                    // ScriptConverter is a shared instance obtained through
                                    // getInstance, and each name goes through reverseString
                                    // separately.
                                    mJObject.put(
                                            "SONGNAME",
                                            song.getSongName() == null ? "" : ScriptConverter.getInstance()
                                                    .reverseString(song.getSongName()));
                                    mJObject.put("SINGER", song.getSinger() == null ? "" : app.convert.ScriptConverter
                                            .getInstance()
                                            .reverseString(song.getSinger()));
                                } else {
                                    String Singer = song.getSinger();
                                    String SongName = song.getSongName();
                                    // Same pinyin scheme as the song search. If either conversion
                                    // throws, neither SONGNAME nor SINGER is put.
                                    if (SingsKtvApplication.getmInstance().isPinyinbyPhone) {
                                        try {
                                            PinyinConverter converter = new PinyinConverter();
                                            if (!TextUtils.isEmpty(SongName)) {
                                                if (Common.isContainChinese(SongName)) {
                                                    SongName = SongName.replaceAll("(.{1})", "$1 ");
                                                }
                                                SongName = converter.toPinyin(SongName, "", PinyinConverter.CaseFormat.LOWERCASE);
                                            }
                                            if (!TextUtils.isEmpty(Singer)) {
                                                if (Common.isContainChinese(Singer)) {
                                                    Singer = Singer.replaceAll("(.{1})", "$1 ");
                                                }
                                                Singer = converter.toPinyin(Singer, "", PinyinConverter.CaseFormat.LOWERCASE);
                                            }
                                            mJObject.put("SONGNAME", SongName);
                                            mJObject.put("SINGER", Singer);
                                        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A null name here reaches put with a null value, which
                                        // removes the key, so the field is absent.
                                        mJObject.put("SONGNAME", SongName);
                                        mJObject.put("SINGER", Singer);
                                    }
                                }

                                // These fields are always written, as "" when null.
                                mJObject.put("SONGTYPE", song.getSongType() == null ? "" : song.getSongType());
                                mJObject.put("LANG", song.getLanguage() == null ? "" : song.getLanguage());
                                mJObject.put("FILENAME", song.getFileName() == null ? "" : song.getFileName());
                                mJObject.put("SPELL", song.getSpell() == null ? "" : song.getSpell());
                                mJObject.put("CLOUD", song.getCloud() == null ? "" : song.getCloud());
                                jsonArray.put(mJObject);
                                // Logs an empty message once for each row added.
                                Logger.log(TAG, "");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("SingerHandler", "json =" + jsonArray.toString());
        Json = jsonArray.toString();
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(Json, "utf-8");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);
    }
}
