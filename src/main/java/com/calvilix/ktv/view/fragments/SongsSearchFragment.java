package com.calvilix.ktv.view.fragments;

import android.text.TextUtils;

import com.calvilix.imi.ktv.attrs.DbSqlManager;
import com.calvilix.ktv.util.Logger;

/**
 * Search results that SongsFragment and SingerToSongsFragment show while a key or a word count is
 * typed: the same song page as SongsContentFragment, counted by the native search with the key
 * (mode 10 for pinyin initials, 2 for the name), the word count (zs), the language code and, when
 * set, the singer (mode 4).
 */
public class SongsSearchFragment extends SongsContentFragment {

    private static final String TAG = SongsSearchFragment.class.getSimpleName();

    private String key = "";
    private String mLang = "全部";
    private boolean ispy = true;
    private int zs = 0;

    public void setType(int type, String key, String mLang, boolean ispy, String singerName, int zs) {
        this.type = type;
        this.key = key == null ? "" : key;
        this.mLang = mLang;
        this.ispy = ispy;
        this.singername = singerName;
        this.zs = zs;
    }

    @Override
    protected int searchCount() {
        Logger.debug(TAG, "key =" + key + "  mLang =" + mLang + "  ispy =" + ispy + "  zs =" + zs);
        int keyMode = TextUtils.isEmpty(key) ? 0 : (ispy ? 10 : 2);
        if (!TextUtils.isEmpty(singername)) {
            if (keyMode == 0 && zs > 0) {
                return DbSqlManager.Search(singername, 4, String.valueOf(zs), 3, "");
            }
            return DbSqlManager.Search(singername, 4, key, keyMode, zs > 0 ? String.valueOf(zs) : "");
        }
        String lang = "全部".equals(mLang) || mLang == null ? "" : mLang;
        return DbSqlManager.Search(lang, 6, key, keyMode, zs > 0 ? String.valueOf(zs) : "");
    }
}
