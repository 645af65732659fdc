/*
 * Answers a signed HTTP request whose numeric "type" selects one of three actions. Type 1 lists
 * KtvHelper.localVideoFiles as song-shaped JSON records. Type 2 queues one entry of
 * KtvHelper.songItems through SongDao on a background thread. Type 99 lists the
 * KtvHelper.cachePaths entries whose drive has more than 1 GB free, each labelled by disk kind.
 * All three read static state held in KtvHelper, so their output depends on whatever filled those
 * lists earlier. Types 1 and 99 reply with a JSON array, status 200 and a wildcard CORS header,
 * while type 2 sets no response body.
 */
package com.calvilix.ktv.handler;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.SelectedSong;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import app.convert.ScriptConverter;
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

import com.yanzhenjie.andserver.util.HttpRequestParser;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/*
1.USB歌曲文件列表
2.歌曲入队列
99.查询所有出歌曲入库的磁盘存储路径列表
*/
public class LocalSongHandler implements com.yanzhenjie.andserver.RequestHandler {

    private static final String TAG = "u";

    @Override
    public void handle(HttpRequest session, HttpResponse response, HttpContext callback) throws IOException {
        // Types 1 and 99 both fill this array; when their source list is null or empty it stays
        // empty and the reply is "[]".
        JSONArray array = new JSONArray();
        Map<String, String> files = HttpRequestParser.parseParams(session);
        String strType= URLDecoder.decode(files.get("type"),"utf-8");
        String strLang=URLDecoder.decode(files.get("curlang"),"utf-8");
        // A missing sign stays null rather than being decoded, so the check below can reject it.
        String strSign=files.get("sign")==null?null:URLDecoder.decode(files.get("sign"),"utf-8");
        // A request whose sign is absent or differs from KtvHelper.signKey returns here, and this
        // handler sets no status or body for it.
        if(strSign==null||!strSign.equals(KtvHelper.signKey)){
            return;
        }
        // A curlang of 1 passes each type-1 file name through ScriptConverter.reverseString, and
        // any other value keeps the name as is; a non-numeric value throws NumberFormatException.
        int curlang=Integer.parseInt(strLang);
        int type=Integer.parseInt(strType);
        switch (type){
            case 1:
                try {
                    //添加数据
                    if( KtvHelper.localVideoFiles != null && KtvHelper.localVideoFiles.size() > 0) {
                        // Each file becomes one record that uses its absolute path as both SONGBM
                        // and PATH, has the fixed singer "USB", and takes LANG from the
                        // default_string resource.
                        for(int index=0;index< KtvHelper.localVideoFiles.size();index++){
                            File file = KtvHelper.localVideoFiles.get(index);
                            JSONObject data = new JSONObject();
                            data.put("SONGBM", file.getAbsolutePath());
                            if (curlang == 1) {
                                data.put("SONGNAME", ScriptConverter.getInstance().reverseString(file.getName()));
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
                // The reply is written even after a JSONException, and it then carries the records
                // added before the failure.
                StringEntity bodys = new StringEntity(array.toString(), "utf-8");
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
                response.setEntity(bodys);
            break;
            case 2:
                // Type 2 needs songid and index, where index is a position in KtvHelper.songItems.
                String songid= URLDecoder.decode(files.get("songid"),"utf-8");
                int curPostion=Integer.parseInt(URLDecoder.decode(files.get("index"),"utf-8"));
                // A null list or an index outside 0..size-1 ends the request with nothing queued.
                if( KtvHelper.songItems != null && curPostion >= 0 && curPostion < KtvHelper.songItems.size()) {
                    final Song song=KtvHelper.songItems.get(curPostion);
                    Logger.info(TAG,"1:"+song.getSongCode()+" 2:"+songid);
                    // The song at that position must carry the code the client sent; if the list
                    // changed after the client read it, the mismatch ends the request without
                    // queuing.
                    if(!song.getSongCode().equals(songid)){
                        return;
                    }
                    String userpath=song.getPath();
                    // An empty path skips queuing entirely.
                    if(!"".equals(userpath)) {
                        Logger.debug(TAG,"userpath =" + userpath);
                        // The database work runs on a new thread, so the handler returns at once
                        // and the client is not told whether the queuing worked.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                //排除重复的歌曲添加进已点列表中
                                if(SongDao.countPlayStateZeroByPath(song.getPath())>0){
                                    SongDao.markSongPlayed(song.getSongCode());
                                }else {
                                    // The play id comes from the current time, so later additions
                                    // get larger ids.
                                    long currentTimestamp = Common.getTimestamp(System.currentTimeMillis());
                                    SelectedSong selectedSong = new SelectedSong();
                                    selectedSong.setSongCode(song.getSongCode());
                                    selectedSong.setPath(song.getPath());
                                    selectedSong.setSongName(song.getSongName());
                                    selectedSong.setSinger(song.getSinger());
                                    selectedSong.setPlayId(currentTimestamp);
                                    //添加进已点列表中
                                    SongDao.savePlayItem(selectedSong);
                                }
                                // This runs after either branch; the broadcast below is sent only
                                // while public playback is active.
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
                                // Paths containing the internal-storage prefix are labelled as the
                                // local disk.
                                if (KtvHelper.cachePaths.get(index).indexOf("storage/emulated/0") > -1) {
                                    data.put("myType",KtvHelper.appContext.getString(R.string.local_disk_string));
                                    data.put("free",KtvHelper.appContext.getString(R.string.freeSpace_string)+":" + FileUtils.getFreeSpace(path.replace("/songs", ""))+"GB");
                                }else {
                                    // Removing "songs", "storage" and every slash leaves the
                                    // volume name, so "/storage/sata1/songs" gives "sata1"
                                    // (labelled hard disk) and "/storage/ABCD-1234/songs" gives
                                    // "ABCD-1234" (labelled USB disk, with that name in brackets).
                                    String disktype=path.replace("songs", "").replace("storage","").replace("/","");
                                    if(disktype.indexOf("sata") > -1) {
                                        data.put("myType",KtvHelper.appContext.getString(R.string.harddisk_string));
                                        data.put("free",KtvHelper.appContext.getString(R.string.freeSpace_string)+":" + FileUtils.getFreeSpace(path.replace("/songs", ""))+"GB");
                                    }else {
                                        data.put("myType",KtvHelper.appContext.getString(R.string.usb_disk_string)+"("+disktype+")");
                                        data.put("free",KtvHelper.appContext.getString(R.string.freeSpace_string)+":" + FileUtils.getFreeSpace(path.replace("/songs", ""))+"GB");
                                    }
                                }
                                // PATH keeps the full path including "/songs", and every record
                                // carries the same "default" value so the client can tell which
                                // entry is the current song folder.
                                data.put("PATH", path);
                                data.put("default",KtvHelper.songsDir);  //默认的存储歌曲的文件夹
                                array.put(data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringEntity bodys2 = new StringEntity(array.toString(), "utf-8");
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
                response.setEntity(bodys2);
                break;
        }
    }
}
