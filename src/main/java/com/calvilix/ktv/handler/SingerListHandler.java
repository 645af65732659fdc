/*
 * Returns one page of singers as a JSON array for an HTTP request. It reads the type, num, page,
 * key, stype and curlang parameters. Search1 is called with arguments chosen by type, sort order
 * and whether a keyword was given, and its return value becomes totalCount. getSongInfoList then
 * fetches the page. Each singer becomes a JSON object whose "Name" is written in a form chosen by
 * curlang, and every object also carries totalCount. The response always has status 200 and a
 * wildcard CORS header, even when the array is empty.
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

public class SingerListHandler implements com.yanzhenjie.andserver.RequestHandler {
    @Override
    public void handle(org.apache.http.HttpRequest httpRequest, org.apache.http.HttpResponse httpResponse,
                  org.apache.http.protocol.HttpContext arg2) throws IOException {
//获取请求的数据集合
        Map<String, String> map = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(httpRequest);
        String type = URLDecoder.decode(map.get("type"), "utf-8");
        String num = URLDecoder.decode(map.get("num"), "utf-8");
        String pagePosition = URLDecoder.decode(map.get("page"), "utf-8");
        String keyWord = URLDecoder.decode(map.get("key"), "utf-8");
        String order = URLDecoder.decode(map.get("stype"), "utf-8");
        String curlang = URLDecoder.decode(map.get("curlang"), "utf-8");
        int lang = Integer.parseInt(curlang);
        int typeid = Integer.parseInt(type);
        int nums = Integer.parseInt(num);
        // Zero-based offset of the page: page 3 with num 20 gives (3 - 1) * 20 = 40.
        int pagePositions = (Integer.parseInt(pagePosition) - 1) * Integer.parseInt(num);
        // For language 1 the keyword is forward-converted before searching, and names are
        // reverse-converted on output.
        if (lang==1) {
            keyWord = app.convert.ScriptConverter.getInstance().forwardString(keyWord);
        }
        Logger.debug("SingerHandler", "type =" + typeid + "  key =" + keyWord+" mlang="+SingsKtvApplication.getmInstance().mLangType);
        JSONArray jsArray = new JSONArray();
        int totalCount = 0;
        try {
            // Left at -1 when stype is not "1", "2" or "3"; then no Search1 call runs and
            // totalCount stays 0.
            int orderid = -1;
            switch (order) {
                case "1":
                    orderid = 0;
                    break;
                case "2":
                    orderid = 1;
                    break;
                case "3":
                    orderid = 2;
                    break;
            }
            // A non-zero type is passed as the first Search1 argument with 6, and the keyword goes
            // third.
            if (typeid != 0) {
                switch (orderid) {
                    case 0:
                    case 1:
                        // A key of "-1" replaces the keyword with "0" and 12; otherwise stype "1"
                        // and "2" use 9, and "3" uses 2.
                        if (keyWord.equals("-1")) {
                            totalCount = DbSqlManager.Search1(String.valueOf(typeid), 6, "0", 12);
                        } else {
                            totalCount = DbSqlManager.Search1(String.valueOf(typeid), 6, keyWord, 9);
                        }
                        break;
                    case 2:
                        if (keyWord.equals("-1")) {
                            totalCount = DbSqlManager.Search1(String.valueOf(typeid), 6, "0", 12);
                        } else {
                            totalCount = DbSqlManager.Search1(String.valueOf(typeid), 6, keyWord, 2);
                        }
                        break;
                }
            } else {
                // With type 0 the keyword itself becomes the first Search1 argument.
                switch (orderid) {
                    case 0:
                    case 1:
                        if (keyWord.equals("-1")) {
                            totalCount = DbSqlManager.Search1("", 6, "0", 12);
                        } else {
                            totalCount = DbSqlManager.Search1(keyWord, 9, "", 0);
                        }
                        break;
                    case 2:
                        if (keyWord.equals("-1")) {
                            totalCount = DbSqlManager.Search1("", 6, "0", 12);
                        } else {
                            totalCount = DbSqlManager.Search1(keyWord, 2, "", 0);
                        }
                        break;
                }
            }
            // If the list is null, the empty array is sent.
            List<Singer> list = DbSqlManager.getSongInfoList(nums, pagePositions, totalCount);
            if (list != null) {
                for (int index = 0; index < list.size(); index++) {
                    Singer singer = list.get(index);
                    JSONObject jsObj = new JSONObject();
                    // Null fields are written as "" so every key is present in each object.
                    jsObj.put("ID", singer.getId() == null ? "" : singer.getId());
                    if (lang==0) {
                        // Language 0 forward-converts the name only when the application's
                        // mLangType is 1.
                        jsObj.put("Name", SingsKtvApplication.getmInstance().mLangType == 1 ? (singer.getName() == null ? "" : app.convert.ScriptConverter.getInstance().forwardString(singer.getName())) : (singer.getName() == null ? "" : singer.getName()));
                    } else if (lang==1){
                        jsObj.put("Name", singer.getName() == null ? "" : app.convert.ScriptConverter.getInstance().reverseString(singer.getName()));
                    } else{
                        // For any other curlang the name is rendered as pinyin only when
                        // isPinyinbyPhone is set.
                        String mSearchContction = singer.getName();
                        if (SingsKtvApplication.getmInstance().isPinyinbyPhone) {
                            if (!TextUtils.isEmpty(mSearchContction)) {
                                try {
                                    PinyinConverter converter = new PinyinConverter();
                                    if (Common.isContainChinese(mSearchContction)){
                                        // Adds a space after every character, so "ab" becomes "a b
                                        // ", before the name is passed to toPinyin.
                                        String pyin = mSearchContction.replaceAll("(.{1})","$1 ");
                                        jsObj.put("Name", converter.toPinyin(pyin,"", PinyinConverter.CaseFormat.FIRSTUPPER));

                                    }else{
                                        jsObj.put("Name", converter.toPinyin(mSearchContction,"", PinyinConverter.CaseFormat.FIRSTUPPER));
                                    }
                                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                    e.printStackTrace();
                                }
                            } else {
                                jsObj.put("Name", "");
                            }
                        } else {
                            jsObj.put("Name", mSearchContction);
                        }
                    }
                    jsObj.put("Type", "");
                    jsObj.put("Picture", singer.getPicture() == null ? "" : singer.getPicture());
                    jsObj.put("Nationality", singer.getNationality() == null ? "" : singer.getNationality());
                    jsObj.put("SongsCount", singer.getSongsCount() == null ? "" : singer.getSongsCount());
                    jsObj.put("Visible", singer.getVisible() == null ? "" : singer.getVisible());
                    jsObj.put("PINYIN", singer.getPinyin() == null ? "" : singer.getPinyin());
                    jsObj.put("Strokes", singer.getStrokes() == null ? "" : singer.getStrokes());
                    jsObj.put("zs", singer.getZs() == null ? "" : singer.getZs());
                    jsObj.put("ordertimes", singer.getOrderTimes() == null ? "" : singer.getOrderTimes());
                    // Always the unconverted name, whichever curlang was requested.
                    jsObj.put("singername", singer.getName() == null ? "" : singer.getName());
                    // The same total is repeated in each object, so a client can read it from any
                    // element.
                    jsObj.put("totalCount", totalCount);
                    jsArray.put(jsObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MySingerHandler", "json =" + jsArray.toString());
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(
                jsArray.toString(),
                "utf-8");
        // Allows browser pages from any origin to read the response.
        httpResponse.addHeader("Access-Control-Allow-Origin", "*");
        httpResponse.setStatusCode(200);
        httpResponse.setEntity(entity);
    }
}
