/*
 * Saves Constant.APPID into a private SharedPreferences file and reads it back; getAppid returns
 * an empty string if nothing was saved.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 方法类
 */
public class RegisterManager {

	/**
	 * 注册方法
	 * @param context
	 */
	public static void register(Context context){
		save(context,Constant.APPID);
	}
	
	/**
	 * 保存方法
	 * @param context
	 * @param appid
	 */
	private static void save(Context context,String appid){
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("cxysappidname", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("cxysappid", appid);
		// commit writes synchronously, so the value is on disk before register returns.
		editor.commit();
	}
	
	/**
	 * 获取appid
	 * @param context
	 * @return
	 */
	public static String getAppid(Context context){
		SharedPreferences sharedPreferences = 
				context.getSharedPreferences("cxysappidname", Context.MODE_PRIVATE);
		return sharedPreferences.getString("cxysappid", "");
	}
	
	

}
