package com.calvilix.ktv.handler;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.utils.Common;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStateHandler implements c.g.a.d_2 {

    @Override
    public void a(h.a.b.o request, h.a.b.r response, h.a.b.o0.d_2 httpContext) throws IOException {
        Map<String, String> params = c.g.a.m.f_2.i(request);
        String sign = URLDecoder.decode(params.get("sign"),
                "utf-8");
        if (!sign.equals(KtvHelper.signKey)){
            // 签名不匹配
            return;
        }
        KtvHelper.maxHistory = Integer.parseInt(Common.getShare(KtvHelper.appContext, 1,
                "sanshuiTB", "demand_volume").toString());
        boolean volumestate = (Boolean) Common.getShare(KtvHelper.appContext, 0, "sanshuiTB",
                "volumestatekey");
        boolean yuanbanstate = (Boolean) Common.getShare(KtvHelper.appContext, 0, "sanshuiTB",
                "yuanbanstatekey");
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
            if(KtvHelper.isFullScreen) {
                jsonobject.put("curharddecodestatus", 2);
            }else {
                jsonobject.put("curharddecodestatus", 1);
            }
            jsonobject.put("curScrollString", KtvHelper.unusedText);

            jsonobject.put("selectCounts", KtvHelper.searchResults.size());
            
            if(KtvHelper.isNetworkEnabled) {
                jsonobject.put("storeSwitch", "0");	
            }else {
                jsonobject.put("storeSwitch", "1");
            }
            
            mJsonArray.put(jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        h.a.b.j0.h_2 entity = new h.a.b.j0.h_2(
                mJsonArray.toString(), "utf-8");
        response.f(200);
        response.d(entity);

    }
}
