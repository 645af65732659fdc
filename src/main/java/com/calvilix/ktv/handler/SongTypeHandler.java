/*
 * Returns every song type id from SongDao as a JSON array sorted by numeric value. Each entry
 * holds SONGTYPEID and, for known ids, a SONGTYPE label. The label language comes from the
 * application's currentLanguage: 1 gives Chinese text, and any other value gives English. Any
 * exception during loading, sorting or building is caught, so the reply goes out with status 200,
 * whatever entries were built, and a header that allows any origin.
 */
package com.calvilix.ktv.handler;

import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.db2.SongDao;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.utils.Common;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongTypeHandler implements com.yanzhenjie.andserver.RequestHandler {
	@Override
	public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext httpContext) {
		JSONArray mJsonArray = new JSONArray();
		try {
			List<String> songLanList = SongDao.getAllSongTypes();
			if (null != songLanList) {
				// Numeric comparison puts "10" after "9", unlike plain string order. For example,
				// ["10","2","1"] sorts to ["1","2","10"].
				Collections.sort(songLanList, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						// A pair in which either side contains Chinese characters counts as equal,
						// so such ids get no numeric position.
						if (Common.isContainChinese(lhs) || Common.isContainChinese(rhs)) {
							return 0;
						}
						// Any other id that is not a whole number throws NumberFormatException
						// here. The outer catch then skips the loop entirely, so the reply is
						// "[]".
						int a = Integer.parseInt(lhs);
						int b = Integer.parseInt(rhs);
						Logger.debug("SongTypeHandler", "a =" + a + "   b =" + b);
						if(a > b){
							return 1;
						}else if (a < b) {
							return -1;
						}else {
							return 0;
						}
					}
				});
				for (int i = 0; i < songLanList.size(); i++) {

					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("SONGTYPEID", songLanList.get(i));
					String songType = null;
					// Ids 1 to 33 map to labels, except 22, which has no branch. For example, id
					// "1" with currentLanguage 2 gives "Popular".
					if ("1".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "流行" : "Popular";
					} else if ("2".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "圣歌" : "Spiritual";
					} else if ("3".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "高清" : "HD";
					} else if ("4".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "合唱" : "Duet";
					} else if ("5".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "抖音" : "Tik Tok";
					} else if ("6".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "儿歌" : "Children";
					}
					else if ("7".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "民歌" : "Local";
					}
					else if ("8".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "祝福" : "Blessing";
					}
					else if ("9".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "怀旧" : "Nostalgic";
					}
					else if ("10".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "慢摇" : "Dangdut";
					}
					else if ("11".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "舞曲" : "Dance";
					}
					else if ("12".equals(songLanList.get(i))) {
						// Id 12 has one label for both languages.
						songType = "DISCO";
					}
					else if ("13".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "其它" : "Others";
					}
					else if ("14".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "喜庆" : "Festive";
					}
					else if ("15".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "生日歌" : "Birthday";
					}
					else if ("16".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "网络歌曲" : "Netsong";
					}
					else if ("17".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "中国好声音" : "Good voice";
					}
					else if ("18".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "中国好歌曲" : "Good songs";
					}
					else if ("19".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "中国新歌声" : "New Voice";
					}
					else if ("20".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "中国有嘻哈" : "ZhongGuoHaXi";
					}
					else if ("21".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "全能星战" : "Star Wars";
					}
					else if ("23".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "草原歌曲" : "Grassland";
					}

					else if ("24".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "超级女声" : "Super girl";
					}
					else if ("25".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "跨界歌王" : "King";
					}
					else if ("26".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "天籁之声" : "Tian Lai";
					}
					else if ("27".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "蒙面歌王" : "Masked king";
					}
					else if ("28".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "梦想的声音" : "VoiceOfdreams";
					}
					else if ("29".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "最美和声" : "Harmony";
					}
					else if ("30".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "我是歌手" : "I'm a singer";
					}
					else if ("31".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "我为歌狂" : "ASD";
					}
					else if ("32".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "金曲捞" : "JinLouQu";
					}
					else if ("33".equals(songLanList.get(i))) {
						songType = SingsKtvApplication.getmInstance().currentLanguage == 1 ? "围炉音乐会" : "Lu wei";
					}
					
					// 未知类型不写入 SONGTYPE
					if (songType != null) {
						mJsonObject.put("SONGTYPE", songType);
					}
					mJsonArray.put(mJsonObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole JSON array is logged under the tag "SingerHandler" before it is sent.
		Log.d("SingerHandler", "json =" + mJsonArray.toString());
		org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(mJsonArray.toString(), "utf-8");
		// 解决js跨域
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setStatusCode(200);
		response.setEntity(entity);
	}
}
