/*
 * Returns one page of songs for a numbered list type as a JSON array over HTTP. The "type", "page"
 * and "num" parameters are decoded and parsed into a query type and a row window. For most types
 * the code first runs DbSqlManager.Search to get a count, stored in totalCount, then fetches that
 * page with getSongDetailList. Type 8 reads the xUtils database directly, ordered by ORDERTIMES.
 * Each song becomes a JSON object whose name and singer are sent as stored or turned into pinyin,
 * depending on the app's language and its isPinyinbyPhone setting. The reply is sent with status
 * 200, UTF-8 text and an open CORS header.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.util.PinyinConverter;
import com.calvilix.ktv.util.PinyinConverter.CaseFormat;
import com.fentaria.bases.utils.Common;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListHandler2 implements com.yanzhenjie.andserver.RequestHandler {

	/**
	 * Tag passed to the app's Logger for the request trace below.
	 */
	private static final String logTag = "j";

	/**
	 * Overwritten by every request except type 8, which leaves the previous count in place; it is
	 * passed straight into the page fetch.
	 */
	private  int totalCount = 0;
	@Override
	public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context)
			throws IOException {
		Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(request);

		// All three parameters are decoded and parsed as integers before any query runs.
		String typeValue = URLDecoder.decode(params.get("type"), "utf-8");
		String pageValue = URLDecoder.decode(params.get("page"), "utf-8");
		String numberValue = URLDecoder.decode(params.get("num"), "utf-8");
		int type = Integer.parseInt(typeValue);
		int page = Integer.parseInt(pageValue); // 第几页
		int number = Integer.parseInt(numberValue); // 每一页个数
		// The page number starts at 1, so page 3 with num 20 gives startIndex 40, which is rows 41
		// to 60.
		int startIndex = (page - 1) * number;
		com.calvilix.ktv.util.Logger.log(
				logTag,
				"type =" + type + "  page =" + page + " number =" + number
						+ " start =" + startIndex);
		JSONArray jsonArray = new JSONArray();
		try {
			List<Song> listSong = null;
			// Each type code picks the first string and the mode argument for Search. Types 1 and
			// 9 use mode 6 and mode 17 and differ in category, and unknown types fall back to the
			// same query as type 1.
			switch (type) {
			case 1:
				// The count from Search is passed as the third argument of getSongDetailList, so
				// Search must run first for that fetch.
				totalCount = DbSqlManager.Search("", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 2:
				totalCount = DbSqlManager.Search(String.valueOf(1), 6, "", 0,
						"");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 3:
				totalCount = DbSqlManager.Search("2", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 4:
				totalCount = DbSqlManager.Search("4", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 5:
				totalCount = DbSqlManager.Search("6", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 6:
				totalCount = DbSqlManager.Search("5", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 7:
				totalCount = DbSqlManager.Search("14", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 8:
				// 点唱排行
				org.xutils.DbManager db = SingsKtvApplication.getmInstance().getDbManager();
				// If the database is not ready, listSong stays null and the reply is an empty
				// array.
				if (db != null) {
					listSong = db.selector(Song.class)
							.orderBy("ORDERTIMES", true).limit(number)
							.offset(startIndex).findAll();
				}
				break;
			case 9:
				totalCount = DbSqlManager.Search(String.valueOf(1), 17, "", 0,
						"");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 10:
				totalCount = DbSqlManager.Search("7", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 11:
				totalCount = DbSqlManager.Search("8", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 12:
				totalCount = DbSqlManager.Search("15", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 13:
				totalCount = DbSqlManager.Search("12", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 14:
				totalCount = DbSqlManager.Search("20", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 15:
				totalCount = DbSqlManager.Search("19", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 16:
				totalCount = DbSqlManager.Search("16", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 17:
				totalCount = DbSqlManager.Search("10", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			case 18:
				totalCount = DbSqlManager.Search("18", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			default:
				totalCount = DbSqlManager.Search("", 6, "", 0, "");
				listSong = DbSqlManager.getSongDetailList(number, startIndex,
						totalCount);
				break;
			}
			// A null list from any branch yields "[]" rather than an error.
			if (listSong != null) {
				for (int i = 0; i < listSong.size(); i++) {
					Song song = listSong.get(i);
					JSONObject json = new JSONObject();
					json.put("SONGBM", song.getSongCode() == null ? "" : song.getSongCode());
					// Language 1 sends the stored name and singer, with null replaced by an empty
					// string.
					if (SingsKtvApplication.getmInstance().currentLanguage == 1) {
						json.put("SONGNAME", song.getSongName() == null ? "" : song.getSongName());
						json.put("SINGER", song.getSinger() == null ? "" : song.getSinger());
					} else {
						String singer = song.getSinger();
						String songName = song.getSongName();
						// Without phone-side pinyin the raw values are put, and org.json drops a
						// key whose value is null.
						if (!SingsKtvApplication.isPinyinbyPhone) {
							json.put("SONGNAME", songName);
							json.put("SINGER", singer);
						} else {
							try {
								PinyinConverter converter = new PinyinConverter();
								// A new converter is made for each song, and an empty or null name
								// or singer skips conversion.
								if (!TextUtils.isEmpty(songName)) {
									// The pattern puts a space after every character, e.g. "ab"
									// becomes "a b ", before the string is passed to toPinyin with
									// an empty separator and lowercase output.
									if (Common.isContainChinese(songName))
										songName = songName.replaceAll("(.{1})",
												"$1 ");
									songName = converter.toPinyin(songName, "",
											CaseFormat.LOWERCASE);
								}

								if (!TextUtils.isEmpty(singer)) {
									if (Common.isContainChinese(singer))
										singer = singer.replaceAll("(.{1})", "$1 ");
									singer = converter.toPinyin(singer, "",
											CaseFormat.LOWERCASE);
								}
								json.put("SONGNAME", songName);
								json.put("SINGER", singer);

							} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						}
					}

					// Every remaining field uses an empty string for null, so these keys are
					// always present for each song.
					json.put("ZS", song.getZs() == null ? "" : song.getZs());
					json.put("SONGTYPE", song.getSongType() == null ? "" : song.getSongType());
					json.put("LANG", song.getLanguage() == null ? "" : song.getLanguage());
					json.put("ServerName", song.getServerName() == null ? "" : song.getServerName());
					json.put("PATH", song.getPath() == null ? "" : song.getPath());
					json.put("FILENAME", song.getFileName() == null ? "" : song.getFileName());
					json.put("SPELL", song.getSpell() == null ? "" : song.getSpell());
					json.put("VOLUME", song.getVolume() == null ? "" : song.getVolume());
					json.put("MAXVOL", song.getMaxVolume() == null ? "" : song.getMaxVolume());
					json.put("MINVOL", song.getMinVolume() == null ? "" : song.getMinVolume());
					json.put("MUSICTRACK", song.getMusicTrack() == null ? "" : song.getMusicTrack());
					json.put("CHOURS", song.getChorus() == null ? "" : song.getChorus());
					json.put("EXIST", song.getExist() == null ? "" : song.getExist());
					json.put("NEWSONG", song.getNewSong() == null ? "" : song.getNewSong());
					json.put("STROKE", song.getStroke() == null ? "" : song.getStroke());
					json.put("BRIGHTNESS", song.getBrightness() == null ? "" : song.getBrightness());
					json.put("SATURATION", song.getSaturation() == null ? "" : song.getSaturation());
					json.put("CONTRAST", song.getContrast() == null ? "" : song.getContrast());
					json.put("ORDERTIMES", song.getOrderTimes() == null ? "" : song.getOrderTimes());
					json.put("MEDIAINFO", song.getMediaInfo() == null ? "" : song.getMediaInfo());
					json.put("CLOUD", song.getCloud() == null ? "" : song.getCloud());
					json.put("CLOUDDOWN", song.getCloudDown() == null ? "" : song.getCloudDown());
					json.put("CLOUDPLAY", song.getCloudPlay() == null ? "" : song.getCloudPlay());
					json.put("MOVIE", song.getMovie() == null ? "" : song.getMovie());
					json.put("HD", song.getHd() == null ? "" : song.getHd());
					json.put("MEDIAARRAY", song.getMediaArray() == null ? "" : song.getMediaArray());
					jsonArray.put(json);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the whole reply body, which for a large page can be long.
		Log.d("SongHandler", "json =" + jsonArray.toString());
		org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(jsonArray.toString(), "utf-8");
		// The open CORS header lets any web origin read the song list.
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setStatusCode(200);
		response.setEntity(entity);
	}
}
