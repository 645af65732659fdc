/*
 * Answers song-search requests with a JSON array of song records. After checking sgn and type, it
 * reads the paging and language parameters and passes sgn, plus the key when curlang is 1, through
 * ScriptConverter. DbSqlManager.Search then yields the total count, and getSongDetailList fetches
 * one page of songs. Each Song is mapped to a JSON object whose name and singer are rendered
 * according to the requested language. Every outcome replies with status 200 and a wildcard CORS
 * header, and failures send a one-element array holding result -1 and a message.
 */
package com.calvilix.ktv.handler;

import android.text.TextUtils;
import android.util.Log;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.model.Song;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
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

import com.yanzhenjie.andserver.util.HttpRequestParser;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import app.convert.ScriptConverter;

/**
 * 歌曲搜索 服务接口
 */
public class SongSearchHandler2 implements com.yanzhenjie.andserver.RequestHandler {

	private static final String TAG = "w";

	/**
	 * Builds the error reply as a one-element array, [{"result":-1,"message":msg}], so clients
	 * parse errors and results the same way.
	 */
	private String errorJson(String msg) {
		JSONArray array = new JSONArray();
		try {
			JSONObject json = new JSONObject();
			json.put("result", -1);
			json.put("message", msg);
			array.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	@Override
	public void handle(HttpRequest session, HttpResponse response, HttpContext callback) throws IOException {
		Map<String, String> files = HttpRequestParser.parseParams(session);
		int page = 1;
		int pageSize = 6;
		// This default remains the reply when no song list is produced, for example when type is
		// numeric but neither 1 nor 2, or when a JSONException interrupts the mapping.
		String result = errorJson("no search result");
		// Only sgn and type are checked for presence; key, stype and curlang are decoded below
		// without a check.
		if(!files.containsKey("sgn") || !files.containsKey("type")){
			result = errorJson("sgn or type is not null");
		} else {
			String sign = URLDecoder.decode(files.get("sgn"),"utf-8");
			String searchkey= URLDecoder.decode(files.get("key"),"utf-8");  //搜索关键字
			String searchType= URLDecoder.decode(files.get("stype"),"utf-8");
			int lang =Integer.parseInt(URLDecoder.decode(files.get("curlang"),"utf-8"));
			String strType=URLDecoder.decode(files.get("type"),"utf-8");  //1=按照歌名，歌手名或者歌名首字母搜索  , 2=最新歌曲 。
			JSONArray array = new JSONArray();
			List<Song> song_list = null;
			if(files.containsKey("page")){  //获取第几页
				page=Integer.parseInt(URLDecoder.decode(files.get("page"),"utf-8"));
			}
			if(files.containsKey("num")){  //每页多少条数据
				pageSize=Integer.parseInt(URLDecoder.decode(files.get("num"),"utf-8"));
			}
			// With the defaults (page 1, size 6) nothing is skipped; page 3 with num 6 skips 12
			// rows and returns rows 13 to 18.
			int pageStart=pageSize*(page-1);  //跳过多少条再读取数据
			int idtype;
			try {
				idtype=Integer.parseInt(strType);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.d("SearchHandler", "this is not number");
				// A non-numeric type gets an error body.
				response.addHeader("Access-Control-Allow-Origin", "*");
				response.setStatusCode(200);
				response.setEntity(new StringEntity(errorJson("type is not number"), "utf-8"));
				return;
			}
			// The sign is always converted, while the search key is converted only when curlang is
			// 1.
			sign = ScriptConverter.getInstance().forwardString(sign);
			if(lang == 1) {
				searchkey = ScriptConverter.getInstance().forwardString(searchkey);
			}
			int songCount=0;
			Logger.debug(TAG,"page ="+page +"  num ="+pageSize+"  type ="+idtype +" songtypeid ="+sign+" mlang="+ SingsKtvApplication.getmInstance().mLangType);
			try {
				if(idtype==1) {
					// -1: 未知的搜索类型
					int searchtype=-1;
					// Maps the client's stype to the database search code; any other stype leaves
					// -1.
					switch (searchType) {
						case "1": //歌名
							searchtype=18;
							break;
						case "2": //歌手
							searchtype=10;
							break;
						case "3": //拼音
							searchtype=2;
							break;
					}
					// An unknown stype gives a count of 0, and getSongDetailList is still called
					// with that count.
					if(searchtype==-1) {
						songCount = 0;
					}else if(!searchkey.equals("-1")) {
						songCount = DbSqlManager.Search(sign, 4, searchkey, searchtype, "");
					}else {
						songCount = DbSqlManager.Search(sign, 4, "", 0, "");
					}
					song_list = DbSqlManager.getSongDetailList(pageSize, pageStart, songCount);
				}else if(idtype==2) {
					// Type 2 searches in mode 5 with no keyword.
					songCount = DbSqlManager.Search(sign, 5, "", 0, "");
					song_list = DbSqlManager.getSongDetailList(pageSize, pageStart, songCount);
				}
				if (song_list != null) {
					for (int i = 0; i < song_list.size(); i++) {
						Song song = song_list.get(i);
						JSONObject data = new JSONObject();
						data.put("SONGBM", song.getSongCode()==null?"":song.getSongCode());
						// How names are rendered: with curlang 0 and app language 1 they go
						// through forwardString; with curlang 0 otherwise they are kept raw; with
						// curlang 1 they go through reverseString; with any other curlang they
						// become pinyin when isPinyinbyPhone is set, and stay raw otherwise.
						if(lang == 0 && SingsKtvApplication.getmInstance().mLangType ==1) {
							data.put("SONGNAME", song.getSongName()==null?"":ScriptConverter.getInstance().forwardString(song.getSongName()));
							data.put("SINGER", song.getSinger()==null?"":ScriptConverter.getInstance().forwardString(song.getSinger()));
						} else if(lang == 0) {
							data.put("SONGNAME", song.getSongName()==null?"":song.getSongName());
							data.put("SINGER", song.getSinger()==null?"":song.getSinger());
						} else if(lang==1) {
							data.put("SONGNAME", song.getSongName()==null?"":ScriptConverter.getInstance().reverseString(song.getSongName()));
							data.put("SINGER", song.getSinger()==null?"":ScriptConverter.getInstance().reverseString(song.getSinger()));
						} else if(SingsKtvApplication.getmInstance().isPinyinbyPhone){
							// If the pinyin conversion throws, SONGNAME and SINGER are left out of
							// this record while the other fields are still added.
							try {
								String songName = song.getSongName();
								String singerName = song.getSinger();
								PinyinConverter converter = new PinyinConverter();
								String songNamePinyin = songName;
								String singerNamePinyin = singerName;
								// A null or empty name skips the conversion and passes through as
								// it is.
								if (!TextUtils.isEmpty(songName)) {
									if(Common.isContainChinese(songName)){
										//如果是中文字符，则每个字符增加一个空格
										songName = songName.replaceAll("(.{1})", "$1 ");
									}
									songNamePinyin = converter.toPinyin(songName, "", PinyinConverter.CaseFormat.LOWERCASE);
								}
								if (!TextUtils.isEmpty(singerName)) {
									if(Common.isContainChinese(singerName)){
										//如果是中文字符，则每个字符增加一个空格
										singerName = singerName.replaceAll("(.{1})", "$1 ");
									}
									singerNamePinyin = converter.toPinyin(singerName, "", PinyinConverter.CaseFormat.LOWERCASE);
								}
								data.put("SONGNAME", songNamePinyin);
								data.put("SINGER", singerNamePinyin);
							} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination ex) {
								ex.printStackTrace();
							}
						}else{
							data.put("SONGNAME", song.getSongName());
							data.put("SINGER", song.getSinger());
						}
						data.put("ZS", song.getZs()==null?"":song.getZs());
						data.put("SONGTYPE", song.getSongType()==null?"":song.getSongType());
						data.put("LANG", song.getLanguage()==null?"":song.getLanguage());
						data.put("ServerName",song.getServerName()==null?"":song.getServerName());
						data.put("PATH", song.getPath()==null?"":song.getPath());
						data.put("FILENAME", song.getFileName()==null?"":song.getFileName());
						data.put("SPELL", song.getSpell()==null?"":song.getSpell());
						data.put("VOLUME", song.getVolume()==null?"":song.getVolume());
						data.put("MAXVOL", song.getMaxVolume()==null?"":song.getMaxVolume());
						data.put("MINVOL", song.getMinVolume()==null?"":song.getMinVolume());
						data.put("MUSICTRACK", song.getMusicTrack()==null?"":song.getMusicTrack());
						data.put("CHOURS", song.getChorus()==null?"":song.getChorus());
						data.put("EXIST", song.getExist()==null?"":song.getExist());
						data.put("NEWSONG", song.getNewSong()==null?"":song.getNewSong());
						data.put("STROKE", song.getStroke()==null?"":song.getStroke());
						data.put("BRIGHTNESS", song.getBrightness()==null?"":song.getBrightness());
						data.put("SATURATION", song.getSaturation()==null?"":song.getSaturation());
						data.put("CONTRAST", song.getContrast()==null?"":song.getContrast());
						data.put("ORDERTIMES", song.getOrderTimes()==null?"":song.getOrderTimes());
						data.put("MEDIAINFO", song.getMediaInfo()==null?"":song.getMediaInfo());
						// CLOUD is computed by KtvHelper.checkSongExists for each song instead of
						// being read from the Song.
						data.put("CLOUD", KtvHelper.checkSongExists(song.getSongCode(), song.getFileName()));
						data.put("CLOUDDOWN", song.getCloudDown()==null?"":song.getCloudDown());
						data.put("CLOUDPLAY", song.getCloudPlay()==null?"":song.getCloudPlay());
						data.put("MOVIE", song.getMovie()==null?"":song.getMovie());
						data.put("HD", song.getHd()==null?"":song.getHd());
						data.put("MEDIAARRAY", song.getMediaArray()==null?"":song.getMediaArray());
						data.put("IS_SINGER", song.getSinger()==null?"":song.getSinger());
						// The overall match count is repeated in every record, so a client can
						// read it from any element of the page.
						data.put("total",songCount);  //总数
						array.put(data);
					}
					// The result is replaced only when a list exists; an empty list gives "[]"
					// rather than the error array.
					result = array.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The whole reply body is logged for each request.
		Log.d(TAG,"json ="+result.toString());
		StringEntity bodys = new StringEntity(result, "utf-8");
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setStatusCode(200);
		response.setEntity(bodys);
	}
}
