package com.calvilix.ktv.handler;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.martin.mtClass.LanguageConverter;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.utils.Common;
import com.fentaria.bases.utils.FileUtils;
import com.tw.chan.ktv.R;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import c.g.a.m.f_2;
import h.a.b.o;
import h.a.b.r;
import h.a.b.j0.h_2;
import h.a.b.o0.d_2;

/*
1.USB歌曲文件列表
2.歌曲入队列
99.查询所有出歌曲入库的磁盘存储路径列表
*/
public class LocalSongHandler implements c.g.a.d_2 {

    private static final String TAG = "u";

    /**
     * Dispatches on "type": 1 lists USB video files, 2 queues a song picked by list position, 99
     * lists song storage paths that still have free space. Any other type writes nothing to the
     * response.
     */
    @Override
    public void a(o session, r response, d_2 callback) throws IOException {
        JSONArray array = new JSONArray();
        Map<String, String> files = f_2.i(session);
        String strType= URLDecoder.decode(files.get("type"),"utf-8");
        String strLang=URLDecoder.decode(files.get("curlang"),"utf-8");
        String strSign=URLDecoder.decode(files.get("sign"),"utf-8");
        // The sign is compared before curlang and type are parsed, so a request with the wrong
        // sign returns untouched even when those values are not numbers.
        if(!strSign.equals(KtvHelper.signKey)){
            return;
        }
        int curlang=Integer.parseInt(strLang);
        int type=Integer.parseInt(strType);
        switch (type){
            case 1:
                try {
                    //添加数据
                    if( KtvHelper.localVideoFiles != null && KtvHelper.localVideoFiles.size() > 0) {
                        for(int index=0;index< KtvHelper.localVideoFiles.size();index++){
                            File file = KtvHelper.localVideoFiles.get(index);
                            JSONObject data = new JSONObject();
                            // SONGBM holds the absolute path, the same value as PATH.
                            data.put("SONGBM", file.getAbsolutePath());
                            // Only curlang 1 converts the file name to traditional characters. The
                            // name keeps its extension in both branches.
                            if (curlang == 1) {
                                data.put("SONGNAME", LanguageConverter.getInstance(KtvHelper.appContext).toTraditional(file.getName()));
                            }else{
                                data.put("SONGNAME", file.getName());
                            }
                            data.put("SINGER", "USB");
                            data.put("LANG", KtvHelper.appContext.getString(R.string.default_string));
                            data.put("PATH", file.getAbsolutePath());
                            array.put(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If a JSONException occurs, the entries added so far are still sent. With no USB
                // files the body is "[]".
                h_2 bodys = new h_2(array.toString(), "utf-8");
                response.b("Access-Control-Allow-Origin", "*");
                response.f(200);
                response.d(bodys);
            break;
            case 2:
                String songid= URLDecoder.decode(files.get("songid"),"utf-8");
                // "index" is a position in KtvHelper.songItems, and "songid" must match the song
                // at that position. A request made against a list that has since changed is
                // dropped, so a different song is never queued.
                int curPostion=Integer.parseInt(URLDecoder.decode(files.get("index"),"utf-8"));
                if( KtvHelper.songItems != null) {
                    final Song song=KtvHelper.songItems.get(curPostion);
                    Logger.info(TAG,"1:"+song.getSongId()+" 2:"+songid);
                    if(!song.getSongId().equals(songid)){
                        // A mismatch returns with no response written.
                        return;
                    }
                    String userpath=song.getPath();
                    if(!"".equals(userpath)) {
                        Logger.debug(TAG,"userpath =" + userpath);
                        // The database work runs on its own thread, so the request finishes before
                        // the song is queued. This case writes no response body.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                //排除重复的歌曲添加进已点列表中
                                if(SongDao.countSelectedByPath(song.getPath())>0){
                                    // Duplicates are found by path, but the update is keyed by
                                    // song id.
                                    SongDao.updateSelectedSong(song.getSongId());
                                }else {
                                    long currentTimestamp = Common.getTimestamp(System.currentTimeMillis());
                                    SelectedSong selectedSong = new SelectedSong();
                                    selectedSong.setSongId(song.getSongId());
                                    selectedSong.setPath(song.getPath());
                                    selectedSong.setSongName(song.getSongName());
                                    selectedSong.setSinger(song.getSinger());
                                    selectedSong.setTimestamp(currentTimestamp);
                                    //添加进已点列表中
                                    SongDao.insertSelectedSong(selectedSong);
                                }
                                SingsKtvApplication.getmInstance().setCheckSongsList(0);
                                //通知最新入队列的歌曲
                                if (SingsKtvApplication.getmInstance().mIsPublicPlaying) {
                                    SingsKtvApplication.getmInstance().sendBroad("com.public.ACTION");
                                }
                            }
                        }).start();
                    }
                }
                break;
            case 99:
                try {
                    //添加数据
                    if( KtvHelper.cachePaths != null && KtvHelper.cachePaths.size() > 0) {
                        for(int index=0;index< KtvHelper.cachePaths.size();index++){
                            String path=KtvHelper.cachePaths.get(index);
                            //磁盘的可用容量大于1GB才起作用
                            if(FileUtils.getFreeSpace(path.replace("/songs", ""))>1) {
                                JSONObject data = new JSONObject();
                                // Paths containing storage/emulated/0 get the local-disk label
                                // without a volume name.
                                if (KtvHelper.cachePaths.get(index).indexOf("storage/emulated/0") > -1) {
                                    data.put("myType",KtvHelper.appContext.getString(R.string.local_disk_string));
                                    data.put("free",KtvHelper.appContext.getString(R.string.freeSpace_string)+":" + FileUtils.getFreeSpace(path.replace("/songs", ""))+"GB");
                                }else {
                                    // This strips "songs", "storage" and every "/". For example,
                                    // "/storage/usb1/songs" becomes "usb1", and
                                    // "/storage/sata/songs" becomes "sata", which selects the
                                    // hard-disk label.
                                    String disktype=path.replace("songs", "").replace("storage","").replace("/","");
                                    if(disktype.indexOf("sata") > -1) {
                                        data.put("myType",KtvHelper.appContext.getString(R.string.harddisk_string));
                                        data.put("free",KtvHelper.appContext.getString(R.string.freeSpace_string)+":" + FileUtils.getFreeSpace(path.replace("/songs", ""))+"GB");
                                    }else {
                                        data.put("myType",KtvHelper.appContext.getString(R.string.usb_disk_string)+"("+disktype+")");
                                        data.put("free",KtvHelper.appContext.getString(R.string.freeSpace_string)+":" + FileUtils.getFreeSpace(path.replace("/songs", ""))+"GB");
                                    }
                                }
                                data.put("PATH", path);
                                // Every entry carries the same KtvHelper.songsDir value.
                                data.put("default",KtvHelper.songsDir);  //默认的存储歌曲的文件夹
                                array.put(data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                h_2 bodys2 = new h_2(array.toString(), "utf-8");
                response.b("Access-Control-Allow-Origin", "*");
                response.f(200);
                response.d(bodys2);
                break;
        }
    }
}
