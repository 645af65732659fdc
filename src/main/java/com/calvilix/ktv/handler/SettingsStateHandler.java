/*
 * Answers a settings-state request once the sign parameter matches KtvHelper.signKey. It reloads
 * three stored settings into KtvHelper's static fields, and those writes persist for any other
 * code that reads KtvHelper. It then reports them, along with other KtvHelper fields and the size
 * of searchResults, as a JSON array holding a single object.
 */
package com.calvilix.ktv.handler;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.utils.Common;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStateHandler implements com.yanzhenjie.andserver.RequestHandler {

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext httpContext) throws IOException {
        Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
        String sign = params.get("sign") == null ? null : URLDecoder.decode(params.get("sign"),
                "utf-8");
        // A missing or different sign ends the call before any status or entity is set on the
        // response, and before any KtvHelper field changes.
        if (sign == null || !sign.equals(KtvHelper.signKey)){
            // 签名不匹配
            return;
        }
        // The stored value goes through toString and parseInt, so it must be a decimal integer, or
        // NumberFormatException escapes the handler.
        KtvHelper.maxHistory = Integer.parseInt(Common.getShare(KtvHelper.appContext, 1,
                "sanshuiTB", "demand_volume").toString());
        // These casts need getShare to return a Boolean. A null would throw NullPointerException
        // when unboxed.
        boolean volumestate = (Boolean) Common.getShare(KtvHelper.appContext, 0, "sanshuiTB",
                "volumestatekey");
        boolean yuanbanstate = (Boolean) Common.getShare(KtvHelper.appContext, 0, "sanshuiTB",
                "yuanbanstatekey");
        // A stored true maps to 2 and false maps to 1. channelMode below follows the same rule.
        if (volumestate){
            KtvHelper.audioMode = 2;
        }else {
            KtvHelper.audioMode = 1;
        }
        if (yuanbanstate){
            KtvHelper.channelMode = 2;
        }else {
            KtvHelper.channelMode = 1;
        }

        JSONArray mJsonArray = new JSONArray();
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("curAudioTrack", KtvHelper.pageIndex);
            jsonobject.put("curPlayStatus", KtvHelper.zoomLevel);
            jsonobject.put("curMuteStatus", KtvHelper.repeatMode);
            jsonobject.put("curPublicVolume", KtvHelper.maxRetries);
            jsonobject.put("curPlayVolume", KtvHelper.maxHistory);
            jsonobject.put("curfollowVolume", KtvHelper.audioMode);
            jsonobject.put("curfollowAudioTrack", KtvHelper.channelMode);
            // isFullScreen is sent with the same encoding as the modes: 2 for true, 1 for false.
            if(KtvHelper.isFullScreen) {
                jsonobject.put("curharddecodestatus", 2);
            }else {
                jsonobject.put("curharddecodestatus", 1);
            }
            jsonobject.put("curScrollString", KtvHelper.noticeWords);

            jsonobject.put("selectCounts", KtvHelper.searchResults.size());
            
            // storeSwitch is a string, not a number, and it is inverted: "0" when isNetworkEnabled
            // is true, "1" otherwise.
            if(KtvHelper.isNetworkEnabled) {
                jsonobject.put("storeSwitch", "0");	
            }else {
                jsonobject.put("storeSwitch", "1");
            }
            
            mJsonArray.put(jsonobject);
        } catch (JSONException e) {
            // A failed put skips mJsonArray.put, so the reply becomes "[]" but still carries
            // status 200.
            e.printStackTrace();
        }

        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(
                mJsonArray.toString(), "utf-8");
        response.setStatusCode(200);
        response.setEntity(entity);

    }
}
