/*
 * Turns the key saved under "language" in the default shared preferences into a Locale, and on
 * each lookup also publishes a numeric code to KtvHelper.languageCode and to SingsKtvApplication's
 * currentLanguage and mLangType. saveLanguage writes the key and getLocale reads it back through
 * getLanguage, so a saved key must match a switch case exactly for a Locale to come back.
 */
package com.calvilix.ktv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;

import java.util.Locale;

public class LocaleManager {
	 /**
	  * Gives an empty string when nothing has been saved, which getLocale treats as no choice.
	  */
	 public static String getLanguage(Context mContext){
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
         return  preferences.getString("language", "");
     }

     /**@return Locale */
     public static Locale getLocale(Context mContext){
         String lan = getLanguage(mContext);
         Locale temp = null;
         int lagType = 0;
         Logger.debug("Store", "sta =" + lan);
         // With no saved key both application fields become 1 and null is returned, leaving
         // KtvHelper.languageCode as it was.
         if (lan == null || "".equals(lan)) {
        	 SingsKtvApplication.getmInstance();
             SingsKtvApplication.currentLanguage = 1;
             SingsKtvApplication.getmInstance();
             SingsKtvApplication.mLangType = SingsKtvApplication.currentLanguage;
        	 return temp;
         }
         // Keys such as "fr_rFR" carry language and country, giving Locale fr_FR and code 11 in
         // all three fields; bare keys such as "en" give a language-only Locale.
         switch (lan) {
	         case "zh_CN":
		         temp = new Locale("zh", "CN");
		         // Simplified Chinese gets KtvHelper code 0 but application value 1, the same
		         // application value the two traditional variants get along with their KtvHelper
		         // code 1.
		         KtvHelper.languageCode = 0;
		         lagType = 1;
		         break;
	         case "zh_rTW":
		         temp = new Locale("zh", "TW");
		         lagType = KtvHelper.languageCode = 1;
		         break;
	         case "zh_rHK":
		         temp = new Locale("zh", "HK");
		         lagType = KtvHelper.languageCode = 1;
		         break;
	         case "lo_rLA":
		         temp = new Locale("lo", "LA");
		         lagType = KtvHelper.languageCode = 15;
		         break;
	         case "my_rMM":
		         temp = new Locale("my", "MM");
		         lagType = KtvHelper.languageCode = 14;
		         break;
	         case "mn_rMN":
		         temp = new Locale("mn", "MN");
		         lagType = KtvHelper.languageCode = 13;
		         break;
	         case "pa_rIN":
		         temp = new Locale("pa", "IN");
		         lagType = KtvHelper.languageCode = 12;
		         break;
	         case "fr_rFR":
		         temp = new Locale("fr", "FR");
		         lagType = KtvHelper.languageCode = 11;
		         break;
	         case "ru_rRU":
		         temp = new Locale("ru", "RU");
		         lagType = KtvHelper.languageCode = 10;
		         break;
	         case "km_rKH":
		         temp = new Locale("km", "KH");
		         lagType = KtvHelper.languageCode = 9;
		         break;
	         case "vi":
		         temp = new Locale(lan);
		         lagType = KtvHelper.languageCode = 8;
		         break;
	         case "th":
		         temp = new Locale(lan);
		         lagType = KtvHelper.languageCode = 7;
		         break;
	         case "ja":
		         temp = new Locale(lan);
		         lagType = KtvHelper.languageCode = 6;
		         break;
	         case "ko":
		         temp = new Locale(lan);
		         lagType = KtvHelper.languageCode = 5;
		         break;
	         case "in_rID":
		         temp = new Locale("in", "ID");
		         lagType = KtvHelper.languageCode = 4;
		         break;
	         case "ms_rMY":
		         temp = new Locale("ms", "MY");
		         lagType = KtvHelper.languageCode = 3;
		         break;
	         case "en":
		         temp = new Locale(lan);
		         lagType = KtvHelper.languageCode = 2;
		         break;
         }

         // An unmatched key leaves lagType 0, so currentLanguage keeps its old value while
         // mLangType becomes 0 and null is returned.
         if (lagType>0) {
        	 SingsKtvApplication.getmInstance();
             SingsKtvApplication.currentLanguage = lagType;
         }
         SingsKtvApplication.getmInstance();
         SingsKtvApplication.mLangType = lagType;
         return temp;
     }
     public static void saveLanguage(Context mContext,String key){
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
         SharedPreferences.Editor editor = preferences.edit();
         editor.putString("language", key);
         // commit writes synchronously; the new key is used only from the next getLocale call.
         editor.commit();
     }
}
