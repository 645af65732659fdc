/*
 * Handles signed volume, pitch and language requests. After the type parameter is read and the
 * sign is compared with KtvHelper.signKey, the type picks a change to shared state in
 * SingsKtvApplication or KtvHelper. The change is then reported to the
 * SettingHandler.OperationListener given to the constructor. Volume is kept between 0 and 15, and
 * mute is a separate flag, so unmuting reports the stored level again. The body starts as an
 * invalid-param error and becomes a success result only when every number read parses.
 */
package com.calvilix.ktv.handler;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolumeHandler implements com.yanzhenjie.andserver.RequestHandler {

	private String body;
	/**
	 * May be null; each notification checks it first.
	 */
	private SettingHandler.OperationListener listener;
	
	public VolumeHandler(SettingHandler.OperationListener listener){
		this.listener = listener;
	}
	
	private String buildResult(int result, String message){
        JSONArray mJSONArray = new JSONArray();
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("result", result);
            mJSONObject.put("message", message);
            mJSONArray.put(mJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJSONArray.toString();
    }
	
	@Override
	public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)throws IOException {
		int num = 0;
		float pitch = 0f;
		// Default answer, kept for an empty type or any NumberFormatException.
		body = buildResult(-1, "invalid param");
		
		Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
		if(!params.containsKey("type")){
			body = buildResult(-1, "no have type param");
		}
		else{
			String type = URLDecoder.decode(params.get("type"), "utf-8");
			String rawSign = params.get("sign");
			String Sign = rawSign == null ? null : URLDecoder.decode(rawSign, "utf-8");
			Logger.info("TAG", "sign valid = " + (Sign != null && Sign.equals(KtvHelper.signKey)));
			if(Sign == null || !Sign.equals(KtvHelper.signKey)){
				return;
			}
			else {
				// An empty type skips the switch and leaves the error result in body.
				if (type != null && !"".equals(type)) {
					try {
						int typeNumber = Integer.parseInt(type);
						switch (typeNumber) {
							case 1:
								int ctype = Integer.parseInt(URLDecoder.decode(params.get("value"), "utf-8"));
								switch (ctype) {
									case 1://vol down
										// Steps down by 1 and clamps at 0: from 0 it stays 0, and
										// the listener is still notified with 0.
										SingsKtvApplication.currentVolume--;
										if(SingsKtvApplication.currentVolume<0){
											SingsKtvApplication.currentVolume=0;
										}
										if (listener != null) {
											listener.notifySettingVolume(SingsKtvApplication.currentVolume, ctype);
										}
										break;
									case 2://vol up
										// Steps up by 1 and clamps at 15: from 15 it stays 15.
										SingsKtvApplication.currentVolume++;
										if(SingsKtvApplication.currentVolume>15){
											SingsKtvApplication.currentVolume=15;
										}
										if (listener != null) {
											listener.notifySettingVolume(SingsKtvApplication.currentVolume, ctype);
										}
										break;
									case 4://vol mute
										// Mute notifies with num, which is still 0 here, and
										// leaves currentVolume unchanged; a repeated mute sends
										// nothing.
										if (!SingsKtvApplication.isMute) {
									        SingsKtvApplication.isMute = true;
									        if (listener != null) {
									        	listener.notifySettingVolume(num, ctype);
									        }
										}
										break;
									case 5://vol unmute
										// Unmute reports the kept currentVolume; a repeated unmute
										// sends nothing.
										if (SingsKtvApplication.isMute) {
									        SingsKtvApplication.isMute = false;
									        if (listener != null) {
									        	listener.notifySettingVolume(SingsKtvApplication.currentVolume, ctype);
									        }
										}
										break;
						
									default:
										break;
								}
						
								break;
					
							case 3:
								pitch = Float.parseFloat(URLDecoder.decode(params.get("value"), "utf-8"));
								// A pitch outside 0.5 to 1.5 is dropped without notice, though the
								// success result is still sent: 1.2 passes, 2.0 does not.
								if(!(pitch >= 0.5f && pitch <= 1.5f)){
									break;
								}
					
								if(listener != null){
									listener.notifySettingPitch(pitch);
								}
								break;
					
							// Stores value as KtvHelper.languageCode and reports it through
							// notifySettingVolume, with 987 as the code.
							case 987:
								num = Integer.parseInt(URLDecoder.decode(params.get("value"), "utf-8"));
								KtvHelper.languageCode = num;
					
								if (listener != null) {
									listener.notifySettingVolume(num, 987);
								}
								break;
							default:
								break;
						}
						// Reached for any parsed type, including unknown ones that fall to
						// default.
						body = buildResult(1, "operation success");
					}catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(body, "utf-8");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setStatusCode(200);
		response.setEntity(entity);
	}
	

}
