/*
 * Serves two actions, chosen by the type parameter. Type 1 lists the songs whose cloud state is 1
 * as JSON, with names shaped by curlang. Type 2 deletes one song by its songid and then sends a
 * broadcast. Every path ends with the same response: status 200, a header that allows any origin,
 * and the JSON array, which stays "[]" for type 2 and for any other type. Both parameters are
 * required, since decoding a null throws and parseInt rejects non-numeric text.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PinyinConverter;
import com.fentaria.bases.utils.Common;

import app.convert.ScriptConverter;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListHandler3 implements com.yanzhenjie.andserver.RequestHandler {

    /**
     * Holds the size of the last song list that was listed. It lives on the handler instance, so
     * every request reaching this object shares it.
     */
    private int songCount = 0;
    private static final String logTag = "p";
    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response,
                      org.apache.http.protocol.HttpContext httpContext) throws IOException {

        Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
        String type = URLDecoder.decode(params.get("type"),
                "utf-8");
        String curlang = URLDecoder.decode(params.get("curlang"),
                "utf-8");

        int curLangInt = Integer.parseInt(curlang);
        int functionInt = Integer.parseInt(type);
        JSONArray mJsonArray = new JSONArray();
        switch (functionInt) {
            case 1:
                try {
                    List<Song> songs = SongDao
                            .getSongsByCloudState(1);
                    if (songs != null) {
                        songCount = songs.size();
                        for (int i = 0; i < songs.size(); i++) {
                            Song song = songs.get(i);
                            JSONObject mJsonObject = new JSONObject();
                            mJsonObject
                                    .put("SONGBM", song.getSongCode() == null ? "" : song.getSongCode());
                            // curlang 0 sends names as stored. curlang 1 passes them through
                            // ScriptConverter.reverseString. Any other value may convert them to
                            // pinyin.
                            switch (curLangInt) {
                                case 0:
                                    mJsonObject.put("SONGNAME", song.getSongName() == null ? "" : song.getSongName());
                                    mJsonObject.put("SINGER", song.getSinger() == null ? "" : song.getSinger());
                                    break;

                                case 1:
                                    mJsonObject.put("SONGNAME",
                                            song.getSongName() == null ? "" :
                                                    ScriptConverter.getInstance().reverseString(song.getSongName()));
                                    mJsonObject.put("SINGER", song.getSinger() == null ? "" :
                                            ScriptConverter.getInstance().reverseString(song.getSinger()));
                                    break;

                                default:
                                    String songname = song.getSongName();
                                    String singer = song.getSinger();

                                    // When isPinyinbyPhone is false, the raw names are written.
                                    // org.json's put with a null value removes the key, so a null
                                    // name or singer leaves that field out.
                                    boolean iskor=SingsKtvApplication.getmInstance().isPinyinbyPhone;
                                    if (iskor){
                                        // 转换失败时不写入歌名和歌手
                                        try {
                                            PinyinConverter pinyinConverter = new PinyinConverter();
                                            if (!TextUtils.isEmpty(songname)) {
                                                if(Common.isContainChinese(songname)) {
                                                    // The regex appends a space after every character,
                                                    // so "ab" becomes "a b ", before toPinyin converts
                                                    // the string in lowercase format.
                                                    songname = songname.replaceAll("(.{1})", "$1 ");
                                                }
                                                songname = pinyinConverter.toPinyin(songname, "",
                                                        PinyinConverter.CaseFormat.LOWERCASE);
                                            }
                                            if (!TextUtils.isEmpty(singer)) {
                                                if(Common.isContainChinese(singer)) {
                                                    singer = singer.replaceAll("(.{1})", "$1 ");
                                                }
                                                singer = pinyinConverter.toPinyin(singer, "",
                                                        PinyinConverter.CaseFormat.LOWERCASE);
                                            }
                                            // These puts run only after both conversions succeed,
                                            // so if either conversion throws, neither SONGNAME nor
                                            // SINGER is written for this song.
                                            mJsonObject.put("SONGNAME", songname);
                                            mJsonObject.put("SINGER", singer);
                                        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        mJsonObject.put("SONGNAME", songname);
                                        mJsonObject.put("SINGER", singer);
                                    }
                                    break;
                            }

                            // ratingSeed holds "code=value". With "S01=45%", the song whose code
                            // is S01 gets PROCESS "45%" and every other song gets "0%". The seed
                            // must contain "=" whenever its first part equals a song code, or
                            // rates[1] is out of bounds.
                            String[] rates = KtvHelper.ratingSeed.split("=");
                            mJsonObject.put("PROCESS",
                                    rates[0].equals(song.getSongCode()) ? rates[1] : "0%");
                            mJsonObject.put("CLOUDDOWN", song.getCloudDown() != null ? song.getCloudDown() : "");
                            // total repeats the list size in every entry. For example, 3 songs
                            // give total 3 on each of the three objects.
                            mJsonObject.put("total", songCount);
                            mJsonArray.put(mJsonObject);
                        }
                    }

                } catch (JSONException e) {
                    // A JSONException stops the loop, so the reply holds only the entries built
                    // before it.
                    e.printStackTrace();
                }
                break;

            case 2:

                String songno = URLDecoder.decode(
                        params.get("songid"),
                        "utf-8");
                Logger.info(logTag,
                        "songno:" + songno);
                // The song is removed from the database and from the application's download list.
                // Its cloud state is then updated and a broadcast is sent, and the response array
                // stays empty.
                SongDao.deleteSongBySongBm(songno);
                SingsKtvApplication.getmInstance()
                        .removeDownSong(songno);

                SongDao.updateCloudState(songno, 3, 1);
                SingsKtvApplication.getmInstance()
                        .sendBroad("com.page.into.ACTION");
                break;
        }
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(
                mJsonArray.toString(), "utf-8");
        // The wildcard header lets browser pages from any origin read this reply.
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);
    }
}
