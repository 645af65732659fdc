/*
 * Answers paged song searches and returns the matches as a JSON array. The numeric type picks the
 * source: most types call DbSqlManager.Search, which returns a match count, then getSongDetailList
 * to fetch one page, while type 8888 builds an xUtils query on the application's DbManager
 * instead. The stype parameter picks how the key is matched, and a key of -1 drops the key filter.
 * Each song becomes one JSON object whose name fields depend on curlang and which carries the
 * total count.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import app.convert.ScriptConverter;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.Logger;
import com.calvilix.ktv.util.PinyinConverter;
import com.fentaria.bases.utils.Common;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	搜索歌曲处理类
 */
public class SongSearchHandler implements com.yanzhenjie.andserver.RequestHandler {
	
	private static final String tag = "s";

	@SuppressWarnings("rawtypes")
	@Override
	public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response,
			org.apache.http.protocol.HttpContext context) throws IOException {
		// type, page, num, key, stype and curlang are all decoded here, so each must be sent;
		// songtype must also be sent when type is 1000.
		Map datas = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);
		String requestType = URLDecoder.decode((String) datas.get("type"),
				"utf-8");
		String requestPage = URLDecoder.decode((String) datas.get("page"),
				"utf-8");
		String requestNumber = URLDecoder.decode(
				(String) datas.get("num"), "utf-8");
		String requestKey = URLDecoder.decode((String) datas.get("key"),
				"utf-8");
		String requestMethod = URLDecoder.decode((String) datas.get("stype"),
				"utf-8");
		String curLang = URLDecoder.decode((String) datas.get("curlang"), "utf-8");
		int mCurLang = Integer.parseInt(curLang);
		
		int mType = Integer.parseInt(requestType);
		int mPage = Integer.parseInt(requestPage);
		// These values must parse as integers, or NumberFormatException ends the request before
		// any query runs.
		int mNumber = Integer.parseInt(requestNumber);
		// Pages start at 1: page 3 with num 20 gives an offset of 40, which skips the first two
		// pages.
		int mSetOutNum = (mPage - 1) * mNumber;
		List<Song> list = null;
		int songCount = 0;
		// 判断是否为繁体
		if(mCurLang == 1){
			// With curlang 1 the key goes through forwardString before it reaches any query, and
			// result names go back through reverseString below.
			requestKey = ScriptConverter.getInstance().forwardString(requestKey);
		}
		Logger.log(tag, "type =" + mType + "  page =" + mPage + " number =" + mNumber
				+ " start =" + mSetOutNum + " key=" + requestKey + " searchmethon="
				+ requestMethod + " mlang=" + SingsKtvApplication.getmInstance().mLangType);
		JSONArray jsonArray = new JSONArray();
		switch (mType) {
		case 0:
			// stype 1, 2 and 3 pass the key to Search with 18, 10 and 2 respectively; a key of -1
			// makes all three run the same keyless Search with 6.
			switch (requestMethod) {
			case "1":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search("", 6, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(requestKey, 18, "", 0, "");
				}
				break;
			case "2":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search("", 6, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(requestKey, 10, "", 0, "");
				}
				break;
			case "3":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search("", 6, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(requestKey, 2, "", 0, "");
				}
				break;
			}
			// Fetches one page using the count the Search call above returned. When stype is none
			// of 1 to 3, no Search runs and songCount stays 0.
			list = DbSqlManager.getSongDetailList(mNumber, mSetOutNum,
					songCount);
			break;
		case 1000:
			// Type 1000 filters by the decoded songtype value, passed with 5, and narrows by the
			// key in the second pair of arguments unless the key is -1.
			String location = (String) datas.get("songtype");
			location = URLDecoder.decode(location, "utf-8");
			switch (requestMethod) {
			case "1":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search(location, 5, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(location, 5, requestKey, 18, "");
				}
				break;
			case "2":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search(location, 5, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(location, 5, requestKey, 10, "");
				}
				break;
			case "3":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search(location, 5, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(location, 5, requestKey, 2, "");
				}
				break;
			}
			list = DbSqlManager.getSongDetailList(mNumber, mSetOutNum,
					songCount);
			break;
		case 8888:
			org.xutils.DbManager db = SingsKtvApplication.getmInstance().getDbManager();
			if (null != db) {
				// Default total for keyless listings, where no count query runs; a keyed search
				// replaces it with the number of rows whose column starts with the key.
				songCount = 1000;
				org.xutils.db.Selector selector = null;
				switch (requestMethod)
				{
				case "1":  //笔画
					if (requestKey.equals("-1"))
					{
						// orderBy with true sorts ORDERTIMES descending, and limit and offset take
						// one page, so the keyless branches of all three stype values build the
						// same query.
						selector = db.selector(Song.class).orderBy("ORDERTIMES", true).limit(mNumber).offset(mSetOutNum);
					}
					else
					{
						songCount = (int) db.selector(Song.class).where("STROKE", "like", requestKey + "%").count();
						// Prefix match: key 5 matches every STROKE value that begins with 5. The
						// count and the page query use the same condition, so the total agrees
						// with the pages.
						selector = db.selector(Song.class).where("STROKE", "like", requestKey + "%").orderBy("ORDERTIMES", true).limit(mNumber).offset(mSetOutNum);
					}
					break;
				case "2":  //名
					if (requestKey.equals("-1"))
					{
						selector = db.selector(Song.class).orderBy("ORDERTIMES", true).limit(mNumber).offset(mSetOutNum);
					}
					else
					{
						songCount = (int) db.selector(Song.class).where("SPELL", "like", requestKey + "%").count();
						selector = db.selector(Song.class).where("SPELL", "like", requestKey + "%").orderBy("ORDERTIMES", true).limit(mNumber).offset(mSetOutNum);
					}
					break;
				case "3":  //歌名
					if (requestKey.equals("-1"))
					{
						selector = db.selector(Song.class).orderBy("ORDERTIMES", true).limit(mNumber).offset(mSetOutNum);
					}
					else
					{
						songCount = (int) db.selector(Song.class).where("SONGNAME", "like", requestKey + "%").count();
						selector = db.selector(Song.class).where("SONGNAME", "like", requestKey + "%").orderBy("ORDERTIMES", true).limit(mNumber).offset(mSetOutNum);
					}
					break;
				default:
					break;
				}
				// Caps the reported total at 1000 even when more rows match.
				if(songCount > 1000)
				{
					songCount = 1000;
				}
				// An unknown stype or a null DbManager leaves list null, which ends in an empty
				// array.
				if (selector != null) {
					list = selector.findAll();
				}
			}
			break;
		case 9999:
			switch (requestMethod) {
			case "1":
				if (requestKey.equals("-1")) {
					// Type 9999 always searches with the fixed value "1" and 17, and adds the key
					// in the second pair of arguments when it is not -1.
					songCount = DbSqlManager.Search("1", 17, "", 0, "");
				} else {
					songCount = DbSqlManager.Search("1", 17, requestKey, 18, "");
				}
				break;
			case "2":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search("1", 17, "", 0, "");
				} else {
					songCount = DbSqlManager.Search("1", 17, requestKey, 10, "");
				}
				break;
			case "3":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search("1", 17, "", 0, "");
				} else {
					songCount = DbSqlManager.Search("1", 17, requestKey, 2, "");
				}
				break;
			}
			list = DbSqlManager.getSongDetailList(mNumber, mSetOutNum,
					songCount);
			break;
		default:
			switch (requestMethod) {
			case "1":
				if (requestKey.equals("-1")) {
					// Any other type is passed as text in the first argument with 6, so the type
					// number itself is the filter value.
					songCount = DbSqlManager.Search(String.valueOf(mType), 6, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(String.valueOf(mType), 6, requestKey, 18, "");
				}
				break;
			case "2":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search(String.valueOf(mType), 6, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(String.valueOf(mType), 6, requestKey, 10, "");
				}
				break;
			case "3":
				if (requestKey.equals("-1")) {
					songCount = DbSqlManager.Search(String.valueOf(mType), 6, "", 0, "");
				} else {
					songCount = DbSqlManager.Search(String.valueOf(mType), 6, requestKey, 2, "");
				}
				break;
			}
			list = DbSqlManager.getSongDetailList(mNumber, mSetOutNum,
					songCount);
			break;
		}
		if (list != null) {
			try {
				for (int index = 0; index < list.size(); index++) {
					Song song = list.get(index);
					JSONObject ob = new JSONObject();
					ob.put("SONGBM", song.getSongCode() == null ? "" : song.getSongCode());
					// curlang 0 converts names forward only when the application's mLangType is 1;
					// curlang 1 always converts them in reverse; any other curlang may turn them
					// into pinyin.
					if (mCurLang == 0) {
						if(SingsKtvApplication.getmInstance().mLangType == 1){
							ob.put("SONGNAME", song.getSongName() == null ? ""
									: ScriptConverter.getInstance()
											.forwardString(song.getSongName()));
							ob.put("SINGER", song.getSinger() == null ? ""
									: app.convert.ScriptConverter.getInstance().forwardString(song.getSinger()));
						}else{
							ob.put("SONGNAME", song.getSongName() == null ? ""
									: song.getSongName());
							ob.put("SINGER", song.getSinger() == null ? "" : song.getSinger());
						}
					} else if (mCurLang == 1) {
						ob.put("SONGNAME", song.getSongName() == null ? ""
								: ScriptConverter.getInstance()
										.reverseString(song.getSongName()));
						ob.put("SINGER", song.getSinger() == null ? ""
								: app.convert.ScriptConverter.getInstance().reverseString(song.getSinger()));

					} else {
						String spell = song.getSinger();
						String houzhui = song.getSongName();
						// When isPinyinbyPhone is set, text containing Chinese first gets a space
						// after every character, so "ab" becomes "a b ", and then toPinyin
						// converts it in lower case with an empty separator.
						if (SingsKtvApplication.getmInstance().isPinyinbyPhone) {
							try {
								PinyinConverter converter = new PinyinConverter();
								if (!TextUtils.isEmpty(houzhui)) {
									if (Common.isContainChinese(houzhui)) {
										houzhui = houzhui.replaceAll("(.{1})", "$1 ");
									}
									houzhui = converter.toPinyin(houzhui, "",
											PinyinConverter.CaseFormat.LOWERCASE);
								}
								if (!TextUtils.isEmpty(spell)) {
									if (Common.isContainChinese(spell)) {
										spell = spell.replaceAll("(.{1})", "$1 ");
									}
									spell = converter.toPinyin(spell, "", PinyinConverter.CaseFormat.LOWERCASE);
								}
								ob.put("SONGNAME", houzhui);
								ob.put("SINGER", spell);
							} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						} else {
							ob.put("SONGNAME", houzhui);
							ob.put("SINGER", spell);
						}
					}
					// Null fields become empty strings, so the client receives a string rather
					// than a JSON null.
					ob.put("ZS", song.getZs() == null ? "" : song.getZs());
					ob.put("SONGTYPE",
							song.getSongType() == null ? "" : song.getSongType());
					ob.put("LANG",
							song.getLanguage() == null ? "" : song.getLanguage());
					ob.put("ServerName",
							song.getServerName() == null ? "" : song.getServerName());
					ob.put("PATH", song.getPath() == null ? "" : song.getPath());
					ob.put("FILENAME", song.getFileName() == null ? "" : song
							.getFileName());
					ob.put("SPELL", song.getSpell() == null ? "" : song.getSpell());
					ob.put("VOLUME", song.getVolume() == null ? "" : song.getVolume());
					ob.put("MAXVOL", song.getMaxVolume() == null ? "" : song
							.getMaxVolume());
					ob.put("MINVOL", song.getMinVolume() == null ? "" : song
							.getMinVolume());
					ob.put("MUSICTRACK",
							song.getMusicTrack() == null ? "" : song.getMusicTrack());
					ob.put("CHOURS", song.getChorus() == null ? "" : song.getChorus());
					ob.put("EXIST", song.getExist() == null ? "" : song.getExist());
					ob.put("NEWSONG", song.getNewSong() == null ? "" : song.getNewSong());
					ob.put("STROKE", song.getStroke() == null ? "" : song.getStroke());
					ob.put("BRIGHTNESS",
							song.getBrightness() == null ? "" : song.getBrightness());
					ob.put("SATURATION",
							song.getSaturation() == null ? "" : song.getSaturation());
					ob.put("CONTRAST", song.getContrast() == null ? "" : song.getContrast());
					ob.put("ORDERTIMES",
							song.getOrderTimes() == null ? "" : song.getOrderTimes());
					ob.put("MEDIAINFO", song.getMediaInfo() == null ? "" : song.getMediaInfo());
					// CLOUD holds the result of KtvHelper.checkSongExists for the song's code and
					// file name.
					ob.put("CLOUD", KtvHelper.checkSongExists(song.getSongCode(), song.getFileName()));
					ob.put("CLOUDDOWN", song.getCloudDown() == null ? "" : song.getCloudDown());
					ob.put("CLOUDPLAY", song.getCloudPlay() == null ? "" : song.getCloudPlay());
					ob.put("MOVIE", song.getMovie() == null ? "" : song.getMovie());
					ob.put("HD", song.getHd() == null ? "" : song.getHd());
					ob.put("MEDIAARRAY", song.getMediaArray() == null ? "" : song
							.getMediaArray());
					// IS_SINGER carries the stored singer unconverted, whatever curlang chose for
					// SINGER.
					ob.put("IS_SINGER", song.getSinger() == null ? "" : song.getSinger());
					// Every entry repeats the same total, which is the full match count and not
					// the size of this page.
					ob.put("total", songCount);
					jsonArray.put(ob);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("MySongHandler", "json =" + jsonArray.toString());
		org.apache.http.entity.StringEntity stringEntity = new org.apache.http.entity.StringEntity(jsonArray.toString(), "utf-8");
		// Status 200 and the wildcard CORS header are sent even when the array is empty.
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setStatusCode(200);
		response.setEntity(stringEntity);
	}
}
