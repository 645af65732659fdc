/*
 * Answers an HTTP settings request by applying one numbered operation to the shared static state
 * in KtvHelper and, for most operations, also saving the value through Common.saveShare. The
 * request needs a "type" parameter and a "sign" that matches KtvHelper.signKey; without a matching
 * sign nothing is applied. After a valid numeric type is handled, the listener is told the
 * operation code. The reply is a one-element JSON array holding a result code and a message, sent
 * with status 200 and an open CORS header.
 */
package com.calvilix.ktv.handler;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.fentaria.bases.utils.Common;
import com.tw.chan.ktv.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingHandler implements com.yanzhenjie.andserver.RequestHandler {
	/**
	 * Set on every path that reaches the response code below, then wrapped into the entity at the
	 * end of handle.
	 */
	private String responseBody;
	/**
	 * Called after every successfully parsed operation, including unknown type codes, so it must
	 * not be null when a request arrives.
	 */
	private SettingHandler.OperationListener listener;

	public SettingHandler(SettingHandler.OperationListener settingVolume) {
		this.responseBody = null;
		this.listener = settingVolume;
	}

	/**
	 * Wraps one result object in an array, e.g. buildResult(1, "operation success") gives
	 * [{"result":1,"message":"operation success"}].
	 */
	private String buildResult(int result, String message) {
		JSONArray jsonArray = new JSONArray();

		try {
			JSONObject json = new JSONObject();
			json.put("result", result);
			json.put("message", message);
			jsonArray.put(json);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return jsonArray.toString();
	}

	@Override
	public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)
			throws IOException {
		Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
		if (!params.containsKey("type")) {
			this.responseBody = this.buildResult(-1, "no have type param");
		} else {
			String type = URLDecoder.decode(params.get("type"), "utf-8");
			String sign = params.get("sign") != null ? URLDecoder.decode(params.get("sign"), "utf-8") : null;
			// Requests whose sign is missing or differs from KtvHelper.signKey are not processed.
			if (sign == null || !sign.equals(KtvHelper.signKey)) {
				return;
			}
			if (type != null && !"".equals(type)) {
				try {
					int operationType = Integer.parseInt(type);
					switch (operationType) {
					case 9:
						// Stores "mdl" parsed as an int and "pwd" as a decoded string; neither
						// value is saved.
						KtvHelper.screenMode = Integer.parseInt(URLDecoder.decode(params.get("mdl"), "utf-8"));
						KtvHelper.searchKeyword = URLDecoder.decode(params.get("pwd"), "utf-8");
						break;
					case 10:
						int number = Integer.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
						// Only flag 2 saves true; any other number, such as 0 or 1, saves false.
						if (number == 2) {
							Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "volumestatekey",
									Boolean.valueOf(true));

						} else {
							Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "volumestatekey",
									Boolean.valueOf(false));

						}
						break;
					case 11:
						int yuanb = Integer.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
						// Here flag 1 means true, and qrOpened mirrors the saved value so
						// in-memory state matches it without reading it back.
						if (yuanb == 1) {
							Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "hdmiqrkey", Boolean.valueOf(true));
							KtvHelper.qrOpened = true;
						} else {
							Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "hdmiqrkey", Boolean.valueOf(false));
							KtvHelper.qrOpened = false;
						}
						break;
					case 12:
						int mode = Integer.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
						// Same rule as type 10: only flag 2 saves true.
						if (mode == 2) {
							Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "yuanbanstatekey",
									Boolean.valueOf(true));
						} else {
							Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "yuanbanstatekey",
									Boolean.valueOf(false));
						}
						break;
					case 13:
						// Types 13 to 15 keep the parsed int in memory and save it as a decimal
						// string, e.g. flag "5" becomes 5 and "5".
						int retryValue = Integer
								.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
						KtvHelper.maxRetries = retryValue;
						Common.saveShare(KtvHelper.appContext, 1, "sanshuiTB", "public_volume",
								String.valueOf(retryValue));
						break;
					case 14:
						int limitValue = Integer
								.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
						KtvHelper.maxHistory = limitValue;
						Common.saveShare(KtvHelper.appContext, 1, "sanshuiTB", "demand_volume",
								String.valueOf(limitValue));
						break;
					case 15:
						int fullScreenValue = Integer
								.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
						KtvHelper.selectedIndex = fullScreenValue;
						Common.saveShare(KtvHelper.appContext, 1, "sanshuiTB", "fullscreen_value",
								String.valueOf(fullScreenValue));
						break;
					case 16:
						// The flag is kept as a raw string, not parsed and not saved.
						String songId = URLDecoder.decode(params.get("flag"), "utf-8");
						KtvHelper.lastSongId = songId;
						break;
					default:
						// Larger type codes go through this inner switch; unknown codes fall to
						// its empty default and still count as success.
						switch (operationType) {
						case 19: {
							int CodeMode = Integer.parseInt(URLDecoder.decode(params.get("flag"), "utf-8"));
							// Flag 1 sets both the field and the saved "openharddecode" value to
							// false; any other number sets both to true.
							if (CodeMode == 1) {
								KtvHelper.isFullScreen = false;
								Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "openharddecode",
										Boolean.valueOf(false));
							} else {
								KtvHelper.isFullScreen = true;
								Common.saveShare(KtvHelper.appContext, 0, "sanshuiTB", "openharddecode",
										Boolean.valueOf(true));
							}
							break;
						}
						case 70001:
							String switchValue = URLDecoder.decode(params.get("switch"), "utf-8");
							Common.saveShare(KtvHelper.appContext, 1, "sanshuiTB", "Open_EXTERNAL_STORAGE",
									switchValue);
							// The switch value is saved as given; only "0" turns networking on and
							// starts the cache download.
							if (switchValue.equals("0")) {
								KtvHelper.isNetworkEnabled = true;
								SingsKtvApplication.getmInstance().startCacheDownLoad();
							} else {
								KtvHelper.isNetworkEnabled = false;
							}
							break;
						case 70002:
							String indexValue = URLDecoder.decode(params.get("index"), "utf-8");
							int cacheIndex = Integer.parseInt(indexValue);
							// An index outside cachePaths leaves songsDir unchanged, but the reply
							// still reports success.
							if (cacheIndex >= 0 && cacheIndex < KtvHelper.cachePaths.size()) {
								KtvHelper.songsDir = KtvHelper.cachePaths.get(cacheIndex);
								Common.saveShare(KtvHelper.appContext, 2, "sanshuiTB", "ExteralStorageKey",
										KtvHelper.songsDir);
							}
							break;
						case 70077:
							KtvHelper.clearCacheFiles();
							// The toast is posted to the main looper because this handler can run
							// on a server worker thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(KtvHelper.appContext,
											KtvHelper.appContext.getResources().getString(R.string.scroll_clear),
											Toast.LENGTH_LONG).show();
								}
							});
							break;
						default:
							break;
						}
						break;
					}
					this.listener.notifyOperation(operationType);
					this.responseBody = this.buildResult(1, "operation success");
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					this.responseBody = this.buildResult(-1, "invalid param");
				}
			} else {
				this.responseBody = this.buildResult(-1, "no have type param");
			}
		}

		org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(this.responseBody, "utf-8");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setStatusCode(200);
		response.setEntity(entity);
	}

	/**
	 * Only notifyOperation is called from this handler.
	 */
	public interface OperationListener {
		void notifyOperation(int operation);

		void notifySettingVolume(int type, int value);

		void notifySettingPitch(float pitch);
	}
}
