/*
 * Holds the application id that RegisterManager stores.
 */
package tv.danmaku.ijk.media.player;

public class Constant {
	
	//appid
	public static final String APPID = "YOUR_APP_ID";

}
