/*
 * Handles an HTTP request that logs in a collection account, adds or removes a favorite song, or
 * checks whether a song is a favorite. The "type" parameter is first mapped to a numeric code, and
 * a second switch acts on that code. Login and add both register the song id with the application
 * singleton, look up the song's detail record through DbSqlManager, and then reach the shared
 * SongDao.addCollectSongIfAbsent call at the end. Remove and check use the collectNumber that a
 * successful login stored on the singleton. Only check writes a response body.
 */
package com.calvilix.ktv.handler;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.CollectUser;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.util.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理收藏的类
 */
public class CollectHandler implements com.yanzhenjie.andserver.RequestHandler {
    /**
     * Log tag used by the login branch's Logger.info call.
     */
    private static final String TAG = "q";
    @Override
    public void handle(org.apache.http.HttpRequest httpRequest, org.apache.http.HttpResponse httpResponse, org.apache.http.protocol.HttpContext httpContext) throws IOException {
//获取请求的数据集合
        Map<String, String> map = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(httpRequest);
        String type = URLDecoder.decode(map.get("type"), "utf-8");
        String songid = URLDecoder.decode(map.get("songid"), "utf-8");
        // Stays -1 when "type" matches no case, which sends the request to the default branch and
        // returns without a response body.
        int typeId = -1;
        try {
            CollectUser mCollectUser = null;
            Song song = null;
            // String matching is case-sensitive, so login must arrive as upper-case "LOGIN" while
            // the other actions are lower case.
            switch (type) {
                case "add":
                    typeId = 1;
                    break;
                case "remove":
                    typeId = 2;
                    break;
                case "check":
                    typeId = 3;
                    break;
                case "LOGIN":
                    typeId = 0;
                    break;
            }
            switch (typeId) {
                case 0:
                    boolean ret = false;
                    String cn = URLDecoder.decode(map.get("cn"), "utf-8");
                    String pw = URLDecoder.decode(map.get("pw"), "utf-8");
                    // An unknown number creates a new account with the given password; a known
                    // number must match the stored password.
                    mCollectUser = SongDao.getCollectByNumber(cn);
                    Logger.info(TAG,"userinfo:"+mCollectUser);
                    if (mCollectUser == null) {
                        ret = SongDao.saveCollectFolder(cn, pw);
                        // If the new account cannot be saved, nothing is added to the favorites.
                        if (!ret) {
                            return;
                        }
                        SingsKtvApplication.getmInstance().collectNumber = cn;
                        //添加收藏歌曲
                        SingsKtvApplication.getmInstance().addCollectSong(songid);
                        // Takes the first detail record found for the song id, which the code
                        // after the switch persists.
                        song = DbSqlManager.getSongDetailList(1, 0, DbSqlManager.Search(songid, 1, "", 0, "")).get(0);
                    } else if (pw.equals(mCollectUser.getPassword())) {
                        SingsKtvApplication.getmInstance().collectNumber = cn;
                        //添加收藏歌曲
                        SingsKtvApplication.getmInstance().addCollectSong(songid);
                        song = DbSqlManager.getSongDetailList(1, 0, DbSqlManager.Search(songid, 1, "", 0, "")).get(0);
                    } else {
                        // A wrong password returns without changing the current collectNumber or
                        // adding the song.
                        return;
                    }
                    break;
                case 1:
                    //添加收藏歌曲
                    SingsKtvApplication.getmInstance().addCollectSong(songid);
                    song = DbSqlManager.getSongDetailList(1, 0, DbSqlManager.Search(songid, 1, "", 0, "")).get(0);
                    break;
                case 2:
                    // Removes the id from the in-memory set and from the stored favorites of the
                    // current account, then returns before the shared save below.
                    SingsKtvApplication.getmInstance().removeCollectSong(songid);
                    //删除收藏歌曲
                    SongDao.removeCollectSong(songid, SingsKtvApplication.getmInstance().collectNumber);
                    return;
                case 3:
                    // Depends on collectNumber from an earlier login.
                    boolean isCollected = SongDao.hasCollectSong(songid, SingsKtvApplication.getmInstance().collectNumber);
                    JSONArray jsArray = new JSONArray();
                    JSONObject obj = new JSONObject();
                    // The flag is sent as the string "1" or "0", wrapped in a one-element array.
                    obj.put("iscollected", isCollected ? "1" : "0");
                    jsArray.put(obj);
                    org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(
                            jsArray.toString(),
                            "utf-8");
                    httpResponse.addHeader("Access-Control-Allow-Origin", "*");
                    httpResponse.setStatusCode(200);
                    httpResponse.setEntity(entity);
                    return;
                default:
                    return;
            }
            // Reached only after a successful login or an add, with song set by that branch.
            SongDao.addCollectSongIfAbsent(song);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
