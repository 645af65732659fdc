/*
 * Answers an HTTP request for one page of singers in a category. The numeric type parameter picks
 * the first argument for DbSqlManager.Search1. The count that call returns is passed, with the
 * page size and offset, to DbSqlManager.getSongInfoList. Each returned Singer becomes a JSON
 * object whose null fields become empty strings, and whose Name is the stored name or, when
 * isPinyinbyPhone is set and currentLanguage is not 1, its pinyin. The array is sent as UTF-8 with
 * status 200 and Access-Control-Allow-Origin set to *.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Singer;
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

/**
 * 歌手分类查询
 *
 */
public class SingerHandler implements com.yanzhenjie.andserver.RequestHandler {

    public SingerHandler() {
        super();
    }

    /**
     * Reads type, num and page from the parsed parameters, URL-decoding each as UTF-8 before
     * parsing it as an int.
     */
    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)
            throws IOException {
        Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
        String type = URLDecoder.decode(params.get("type"), "utf-8");
        String num = URLDecoder.decode(params.get("num"), "utf-8");
        String page = URLDecoder.decode(params.get("page"), "utf-8");

        int mType = Integer.parseInt(type);
        int pageSize = Integer.parseInt(num);
        int pageNumber = Integer.parseInt(page);
        // Offset of the page's first row, with pages counted from 1: page 3 with num 20 gives (3 -
        // 1) * 20 = 40.
        int startNum = (pageNumber - 1) * pageSize;
        Logger.debug("SingerHandler","type ="+mType+"  num ="+pageSize);
        List<Singer> songList = null;
        JSONArray mJSONArray = new JSONArray();
        // An unknown type, which falls to default, finds no singers.
        int songCount = 0;
        // Only JSONException is caught; it ends the loop, and the array still holds the singers
        // added before it.
        try {

            // 按类型查询歌手,结果供下面的列表查询使用
            switch (mType) {
                // Every case passes the same 6, "" and 0 and differs only in the first argument;
                // type 1 passes an empty string.
                case 1:
                    songCount = DbSqlManager.Search1("", 6, "", 0);
                    break;

                case 2:
                    songCount = DbSqlManager.Search1("1", 6, "", 0);
                    break;

                case 3:
                    songCount = DbSqlManager.Search1("20", 6, "", 0);
                    break;

                case 4:
                    songCount = DbSqlManager.Search1("7", 6, "", 0);
                    break;

                case 5:
                    songCount = DbSqlManager.Search1("5", 6, "", 0);
                    break;
                case 6:
                    songCount = DbSqlManager.Search1("4", 6, "", 0);
                    break;
                case 7:
                    songCount = DbSqlManager.Search1("13", 6, "", 0);
                    break;
                case 8:
                    songCount = DbSqlManager.Search1("6", 6, "", 0);
                    break;
                case 9:
                    songCount = DbSqlManager.Search1("11", 6, "", 0);
                    break;
                case 10:
                    songCount = DbSqlManager.Search1("14", 6, "", 0);
                    break;

                case 11:
                    songCount = DbSqlManager.Search1("18", 6, "", 0);
                    break;
                case 12:
                    songCount = DbSqlManager.Search1("15", 6, "", 0);
                    break;
                case 13:
                    songCount = DbSqlManager.Search1("17", 6, "", 0);
                    break;
                default:
                    break;
            }

            // Takes songCount from the switch, so the search has to run before this call.
            songList = DbSqlManager.getSongInfoList(pageSize, startNum, songCount);
            // A null list leaves the array empty, so the body is [].
            if (songList != null) {
                for (int i = 0; i < songList.size(); i++) {
                    final Singer singer = songList.get(i);
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("ID", (singer.getId() == null ? "" : singer.getId()));
                    // Language 1 sends the stored name with null turned into an empty string; any
                    // other language may convert it to pinyin.
                    if (SingsKtvApplication.currentLanguage == 1) {
                        mJSONObject.put("Name", (singer.getName() == null ? "" : singer.getName()));
                    } else {
                        String singer_name = singer.getName();

                        if (SingsKtvApplication.isPinyinbyPhone) {
                            if (!TextUtils.isEmpty(singer_name)) {
                                try {
                                    PinyinConverter converter = new PinyinConverter();

                                    if (Common.isContainChinese(singer_name)) {
                                        // Puts a space after every character, so "AB" becomes "A B
                                        // " with a trailing space, before conversion with an empty
                                        // separator.
                                        singer_name = singer_name.replaceAll("(.{1})", "$1 ");
                                    }

                                    // If toPinyin throws, the put below is skipped and this singer
                                    // gets no Name key at all.
                                    singer_name = converter.toPinyin(singer_name, "", PinyinConverter.CaseFormat.FIRSTUPPER);
                                    mJSONObject.put("Name", singer_name);

                                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A null or empty name is sent as an empty string without
                                // conversion.
                                singer_name = "";
                                mJSONObject.put("Name", singer_name);
                            }
                        } else {
                            // A null name reaches put as null, and org.json removes the key in
                            // that case, so Name is left out.
                            mJSONObject.put("Name", singer_name);
                        }
                    }

                    // Type is sent empty for every singer.
                    mJSONObject.put("Type", "");

                    mJSONObject.put("Picture", (singer.getPicture() == null ? "" : singer.getPicture()));
                    mJSONObject.put("Nationality", (singer.getNationality() == null ? "" : singer.getNationality()));
                    mJSONObject.put("SongsCount", (singer.getSongsCount() == null ? "" : singer.getSongsCount()));
                    mJSONObject.put("Visible", (singer.getVisible() == null ? "" : singer.getVisible()));
                    mJSONObject.put("PINYIN", (singer.getPinyin() == null ? "" : singer.getPinyin()));
                    mJSONObject.put("Strokes", (singer.getStrokes() == null ? "" : singer.getStrokes()));
                    mJSONObject.put("zs", (singer.getZs() == null ? "" : singer.getZs()));
                    mJSONObject.put("ordertimes", (singer.getOrderTimes()== null ? "" : singer.getOrderTimes()));

                    mJSONArray.put(mJSONObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SingerHandler","json ="+mJSONArray.toString());
        // The same array text is both logged and sent, as UTF-8, with status 200 whether or not
        // any singer was found.
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(mJSONArray.toString(), "utf-8");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);

    }

}
