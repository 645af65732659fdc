/*
 * Checks, after logging the input, that a string holds only the digits 0-9.
 */
package com.calvilix.ktv.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumericChecker {
	
	private final static String TAG = "j";

	/**  
	    *  判断字符串是否只由数字组成  
	    *  @param str传入的字符串  
	    *  @return 是:true;否:false
	*/
	public static boolean isNumeric(String str){
		// The * makes an empty string count as numeric; null input makes matcher throw.
		Pattern pattern = Pattern.compile("[0-9]*");
		Log.d(TAG, "str =" + str);
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false; 
		} 
		return true; 
	}
}
