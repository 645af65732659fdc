/*
 * Serves a paginated search over the song database. It reads the key, type, page and num
 * parameters and asks SongDao for singers (type 0) or songs (type 1). Each returned row becomes
 * one JSON object, and null fields become empty strings. Display names are sent as stored or
 * converted to pinyin, depending on flags held by the application instance. A request without key
 * or type gets the errorJson array instead, and any other numeric type gets an empty array. Each
 * reply that is written carries status 200 and a wildcard CORS header.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.Singer;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.PinyinConverter;
import com.fentaria.bases.utils.Common;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 搜索接口 type=0 搜索歌星 type=1 搜索歌曲
 */
public class SearchHandler implements com.yanzhenjie.andserver.RequestHandler {
    private static final String TAG = "e";

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)
            throws IOException {

        Map<String, String> mMap = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
        // Set in both branches below: to the serialized search results or to an errorJson array.
        String result;
        // Only key and type are required; page and num fall back to the defaults below.
        if (mMap.containsKey("key") && mMap.containsKey("type")) {

            JSONArray jsonArray = new JSONArray();

            // The decoded key is kept in encode. Below it is tested for letters only and may be
            // upper-cased before reaching SongDao.
            String encode = URLDecoder.decode(mMap.get("key"), "utf-8");
            String type = URLDecoder.decode(mMap.get("type"), "utf-8");

            int pageNumber = 1;// 默认pageNo
            int pageSize = 50;// 默认pageSize
            // Unlike type, page and num are not guarded. A non-numeric value throws
            // NumberFormatException out of handle before any reply is set.
            if (mMap.containsKey("page"))
                pageNumber = Integer.parseInt(URLDecoder.decode(mMap.get("page"), "utf-8"));
            if (mMap.containsKey("num"))
                pageSize = Integer.parseInt(URLDecoder.decode(mMap.get("num"), "utf-8"));

            // Row offset of the first result. For example, page 3 with num 50 gives (3 - 1) * 50 =
            // 100, and page 1 gives 0. A page of 0 or below gives a negative offset, which is
            // passed on unchanged.
            int dataIndex = (pageNumber - 1) * pageSize;
            // Assigned only inside the try. Because the catch always returns, anInt is definitely
            // set once that block is passed.
            int anInt;

            try {
                // A non-numeric type gets an errorJson reply and returns here.
                anInt = Integer.parseInt(type);
                Log.d(TAG, "key =" + encode + "  type =" + anInt);

            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.d("SearchHandler", "thsi is not number");
                // Even this error reply uses status 200, so a client has to detect failure from
                // result = -1 in the body.
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
                response.setEntity(new org.apache.http.entity.StringEntity(errorJson("type is not number"), "utf-8"));
                return;
            }

            try {
                // 0:搜索歌星 1:搜索歌名
                if (anInt == 0) {
                    // True only for a non-empty key made entirely of ASCII letters. For example,
                    // "abc" becomes "ABC" with the flag set, while a key containing digits or
                    // Chinese keeps its case and the flag stays false. The flag is handed to
                    // SongDao together with the key.
                    boolean check = encode.matches("[a-zA-Z]+");

                    if (check) {
                        // If the check is letter
                        encode = encode.toUpperCase();
                    }
                    // Page size and offset are passed first, then the key and the letter flag; the
                    // other arguments are fixed literals.
                    List<Singer> singers = SongDao.querySingersBySearch(pageSize, dataIndex, encode, "", check, "", 0);

                    // A null list leaves the array empty, so the reply is "[]".
                    if (singers != null) {
                        for (int i = 0; i < singers.size(); i++) {
                            JSONObject mJObject = new JSONObject();
                            Singer singer = singers.get(i);
                            mJObject.put("ID", singer.getId() == null ? "" : singer.getId());
                            // A language type of 1 sends the stored name untouched. Otherwise
                            // isPinyinbyPhone decides between pinyin and the raw name.
                            if (SingsKtvApplication.getmInstance().mLangType == 1) {
                                mJObject.put("Name", singer.getName() == null ? "" : singer.getName());
                            } else {
                                String Name = singer.getName();
                                if (SingsKtvApplication.getmInstance().isPinyinbyPhone) {
                                    // A null or empty name is sent as "" and never reaches the
                                    // converter.
                                    if (TextUtils.isEmpty(Name)) {
                                        mJObject.put("Name", "");
                                    } else {
                                        // If conversion throws, the catch swallows it and this
                                        // singer object is added without a Name key.
                                        try {
                                            PinyinConverter converter = new PinyinConverter();
                                            if (Common.isContainChinese(Name)) {
                                                // Puts a space after every character, so a
                                                // two-character name "张三" becomes "张 三 " before
                                                // conversion. The dot does not match line
                                                // terminators.
                                                Name = Name.replaceAll("(.{1})", "$1 ");
                                            }
                                            // Singer names use FIRSTUPPER case here, while song
                                            // fields below use LOWERCASE.
                                            mJObject.put("Name", converter.toPinyin(Name, "", PinyinConverter.CaseFormat.FIRSTUPPER));
                                        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                                            // 数据错误的原因
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    mJObject.put("Name", Name);
                                }
                            }

                            // Each remaining field is written even when absent, as "", so every
                            // singer object has the same keys.
                            mJObject.put("Type", singer.getType() == null ? "" : singer.getType());
                            mJObject.put("Picture", singer.getPicture() == null ? "" : singer.getPicture());
                            mJObject.put("Nationality", singer.getNationality() == null ? "" : singer.getNationality());
                            mJObject.put("SongsCount", singer.getSongsCount() == null ? "" : singer.getSongsCount());
                            mJObject.put("Visible", singer.getVisible() == null ? "" : singer.getVisible());
                            mJObject.put("PINYIN", singer.getPinyin() == null ? "" : singer.getPinyin());
                            mJObject.put("Strokes", singer.getStrokes() == null ? "" : singer.getStrokes());
                            mJObject.put("zs", singer.getZs() == null ? "" : singer.getZs());
                            mJObject.put("ordertimes", singer.getOrderTimes() == null ? "" : singer.getOrderTimes());
                            jsonArray.put(mJObject);

                        }
                    }

                } else if (anInt == 1) {
                    boolean check = encode.matches("[a-zA-Z]+");
                    if (check) {
                        // If the check is letter
                        encode = encode.toUpperCase();
                    }
                    // Same paging and letter-flag scheme as the singer search, with page size,
                    // offset, key and flag in that order.
                    List<Song> Songlist = SongDao.searchSongsByName(pageSize, dataIndex, encode, check);
                    Log.d(TAG, "songlist =" + Songlist);
                    if (Songlist != null) {
                        for (int i = 0; i < Songlist.size(); i++) {
                            Song song = Songlist.get(i);
                            JSONObject mJObject = new JSONObject();
                            mJObject.put("SONGBM", song.getSongCode() == null ? "" : song.getSongCode());

                            // The song branch tests currentLanguage, while the singer branch above
                            // tests mLangType.
                            if (SingsKtvApplication.getmInstance().currentLanguage == 1) {
                                mJObject.put("SONGNAME", song.getSongName() == null ? "" : song.getSongName());
                                mJObject.put("SINGER", song.getSinger() == null ? "" : song.getSinger());
                            } else {
                                String Singer = song.getSinger();
                                String SongName = song.getSongName();
                                if (SingsKtvApplication.getmInstance().isPinyinbyPhone) {
                                    // Both names are converted before either is put. A conversion
                                    // failure therefore leaves both SONGNAME and SINGER off the
                                    // object.
                                    try {
                                        PinyinConverter converter = new PinyinConverter();
                                        // Unlike the singer branch, an empty or null name skips
                                        // conversion but is still put as it is.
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
                                    // org.json's put removes the key when the value is null, so a
                                    // null name or singer leaves that key absent.
                                    mJObject.put("SONGNAME", SongName);
                                    mJObject.put("SINGER", Singer);
                                }
                            }

                            // The rest of the song fields become "" when null, so these keys are
                            // always present.
                            mJObject.put("ZS", song.getZs() == null ? "" : song.getZs());
                            mJObject.put("SONGTYPE", song.getSongType() == null ? "" : song.getSongType());
                            mJObject.put("LANG", song.getLanguage() == null ? "" : song.getLanguage());
                            mJObject.put("ServerName", song.getServerName() == null ? "" : song.getServerName());
                            mJObject.put("PATH", song.getPath() == null ? "" : song.getPath());
                            mJObject.put("FILENAME", song.getFileName() == null ? "" : song.getFileName());
                            mJObject.put("SPELL", song.getSpell() == null ? "" : song.getSpell());
                            mJObject.put("VOLUME", song.getVolume() == null ? "" : song.getVolume());
                            mJObject.put("MAXVOL", song.getMaxVolume() == null ? "" : song.getMaxVolume());
                            mJObject.put("MINVOL", song.getMinVolume() == null ? "" : song.getMinVolume());
                            mJObject.put("MUSICTRACK", song.getMusicTrack() == null ? "" : song.getMusicTrack());
                            mJObject.put("CHOURS", song.getChorus() == null ? "" : song.getChorus());
                            mJObject.put("EXIST", song.getExist() == null ? "" : song.getExist());
                            mJObject.put("NEWSONG", song.getNewSong() == null ? "" : song.getNewSong());
                            mJObject.put("STROKE", song.getStroke() == null ? "" : song.getStroke());
                            mJObject.put("BRIGHTNESS", song.getBrightness() == null ? "" : song.getBrightness());
                            mJObject.put("SATURATION", song.getSaturation() == null ? "" : song.getSaturation());
                            mJObject.put("CONTRAST", song.getContrast() == null ? "" : song.getContrast());
                            mJObject.put("ORDERTIMES", song.getOrderTimes() == null ? "" : song.getOrderTimes());
                            mJObject.put("MEDIAINFO", song.getMediaInfo() == null ? "" : song.getMediaInfo());
                            mJObject.put("CLOUD", song.getCloud() == null ? "" : song.getCloud());
                            mJObject.put("CLOUDDOWN", song.getCloudDown() == null ? "" : song.getCloudDown());
                            mJObject.put("CLOUDPLAY", song.getCloudPlay() == null ? "" : song.getCloudPlay());
                            mJObject.put("MOVIE", song.getMovie() == null ? "" : song.getMovie());
                            mJObject.put("HD", song.getHd() == null ? "" : song.getHd());
                            mJObject.put("MEDIAARRAY", song.getMediaArray() == null ? "" : song.getMediaArray());

                            jsonArray.put(mJObject);
                        }
                    }
                }

            } catch (JSONException e) {
                // Rows added before the failing put stay in jsonArray and are still sent.
                e.printStackTrace();
            }

            // Numeric types other than 0 and 1 reach here with nothing added, giving "[]".
            result = jsonArray.toString();

        } else {
            result = errorJson("key or type is not null");
        }
        Log.d("SongHandler", "json =" + result);
        // The body is encoded as UTF-8 so Chinese names survive the transfer.
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(result, "utf-8");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.setStatusCode(200);
        response.setEntity(entity);
    }

    /**
     * Wraps one object in an array, so error replies have the same array shape as search results.
     * For example, errorJson("x") returns [{"result":-1,"message":"x"}].
     */
    private String errorJson(String error) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", -1);
            jsonObject.put("message", error);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
}
