/*
 * Carries out control requests. A request needs id, type and a sign equal to KtvHelper.signKey
 * before the numeric type selects an action. Types 1 to 3 start a PlaybackThread with mode, code
 * and lang. Type 6 flips SingsKtvApplication.isPinyinbyPhone, which the song and singer handlers
 * read when choosing how to output names. Type 99 returns version and expiry text instead of JSON.
 */
package com.calvilix.ktv.handler;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.tw.chan.ktv.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusHandler implements com.yanzhenjie.andserver.RequestHandler {

	private String body = null;
	boolean flag = false;
	/**
	 * mode, code and lang are set only by types 1 to 3 and keep their last values between
	 * requests.
	 */
	String mode = "-1";
	String code = "-1";
	String lang = "-1";

	private String buildResult(int result, String message) {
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
	public void handle(org.apache.http.HttpRequest arg0, org.apache.http.HttpResponse arg1, org.apache.http.protocol.HttpContext arg2)
			throws IOException {
		// Stays -1 when type is not a number, so the default case below answers it.
		int hittype = -1;
		Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(arg0);
		if(!params.containsKey("id") || !params.containsKey("type")){
            body = buildResult(-1, "id or type is not null");
        }
		else{
			String type = URLDecoder.decode(params.get("type"), "utf-8");
			try{
			    hittype = Integer.parseInt(type);
			}catch(NumberFormatException e){
			    e.printStackTrace();
			}
			String Sign = params.get("sign") == null ? null : URLDecoder.decode(params.get("sign"), "utf-8");
			// The sign must equal KtvHelper.signKey exactly; an absent or different sign ends
			// handle here.
			if(Sign == null || !Sign.equals(KtvHelper.signKey)){
				return;
			}
			else {
				switch (hittype) {
					case 1:
					case 2:
					case 3:
				        mode = URLDecoder.decode(params.get("mode"), "utf-8");
				        code = URLDecoder.decode(params.get("code"), "utf-8");
				        lang = URLDecoder.decode(params.get("lang"), "utf-8");
						// Playback runs on a new thread, so the success result is sent without
						// waiting for it.
						new PlaybackThread(mode, code, lang).start();
						body = buildResult(1, "operation success");

						break;

					case 5:
						// Type 5 changes nothing.
						body = buildResult(1, "operation success");
						break;

					case 6:
						//取反设置的值
						SingsKtvApplication.isPinyinbyPhone = !SingsKtvApplication.isPinyinbyPhone;
						body = buildResult(1, "operation success");
						break;
					case 99:
						// loadDaysAndSongs runs first, and then the version and expiry days are
						// read. The body becomes two lines of plain text joined by \r\n, not JSON.
						KtvHelper.loadDaysAndSongs(KtvHelper.appContext);
						String version = KtvHelper.getAppVersion(KtvHelper.appContext);
						String days = String.valueOf(KtvHelper.getExpireDate());
						String expire = KtvHelper.appContext.getString(R.string.exprisetitle) + days;

						body = String.format(KtvHelper.appContext.getString(R.string.app_version), version) + "\r\n" + expire;
						break;
					default:
						body = buildResult(-1, "type is not supported");
						break;
				}
			}
		}
		
		org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(body, "utf-8");
		arg1.addHeader("Access-Control-Allow-Origin", "*");
		arg1.setStatusCode(200);
		arg1.setEntity(entity);
		
	}
}
