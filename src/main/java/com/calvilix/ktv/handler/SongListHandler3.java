package com.calvilix.ktv.handler;

import android.text.TextUtils;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.martin.mtClass.LanguageConverter;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PinyinConverter;
import com.fentaria.bases.utils.Common;

import app.convert.a_2;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListHandler3 implements c.g.a.d_2 {

    private int songCount = 0;
    private static final String logTag = "p";
    @Override
    public void a(h.a.b.o request, h.a.b.r response,
                      h.a.b.o0.d_2 httpContext) throws IOException {

        Map<String, String> params = c.g.a.m.f_2.i(request);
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
                            .getSongsByState(1);
                    if (songs != null) {
                        songCount = songs.size();
                        for (int i = 0; i < songs.size(); i++) {
                            Song song = songs.get(i);
                            JSONObject mJsonObject = new JSONObject();
                            mJsonObject
                                    .put("SONGBM", song.getSongNo() == null ? "" : song.getSongNo());
                            switch (curLangInt) {
                                case 0:
                                    mJsonObject.put("SONGNAME", song.getSongName() == null ? "" : song.getSongName());
                                    mJsonObject.put("SINGER", song.getSinger() == null ? "" : song.getSinger());
                                    break;

                                case 1:
                                    mJsonObject.put("SONGNAME",
                                            song.getSongName() == null ? "" :
                                                    LanguageConverter.getInstance(KtvHelper.appContext).convert(song.getSongName()));
                                    mJsonObject.put("SINGER", song.getSinger() == null ? "" :
                                            a_2.a().e(song.getSinger()));
                                    break;

                                default:
                                    String songname = song.getSongName();
                                    String singer = song.getSinger();

                                    boolean iskor=SingsKtvApplication.getmInstance().isPinyinbyPhone;
                                    if (iskor){
                                        // 转换失败时不写入歌名和歌手
                                        try {
                                            PinyinConverter pinyinConverter = new PinyinConverter();
                                            if (!TextUtils.isEmpty(songname)) {
                                                if(Common.isContainChinese(songname)) {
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
                                            mJsonObject.put("SONGNAME", songname);
                                            mJsonObject.put("SINGER", singer);
                                        } catch (e.a.a.f.e.a_2 e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        mJsonObject.put("SONGNAME", songname);
                                        mJsonObject.put("SINGER", singer);
                                    }
                                    break;
                            }

                            String[] rates = KtvHelper.ratingSeed.split("=");
                            mJsonObject.put("PROCESS",
                                    rates[0].equals(song.getSongNo()) ? rates[1] : "0%");
                            mJsonObject.put("CLOUDDOWN", song.getCloudDown() != null ? song.getCloudDown() : "");
                            mJsonObject.put("total", songCount);
                            mJsonArray.put(mJsonObject);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 2:

                String songno = URLDecoder.decode(
                        params.get("songid"),
                        "utf-8");
                Logger.info(logTag,
                        "songno:" + songno);
                SongDao.deleteDownload(songno);
                SingsKtvApplication.getmInstance()
                        .removeDownSong(songno);

                SongDao.setSongState(songno, 1);
                SingsKtvApplication.getmInstance()
                        .sendBroad("com.page.into.ACTION");
                break;
        }
        h.a.b.j0.h_2 entity = new h.a.b.j0.h_2(
                mJsonArray.toString(), "utf-8");
        response.b("Access-Control-Allow-Origin", "*");
        response.f(200);
        response.d(entity);
    }
}
