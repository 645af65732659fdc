package com.calvilix.ktv.util;

import android.view.View;
import android.view.ViewGroup;

import com.calvilix.ktv.view.impl.ILanguageChangableView;

/**
 * 切换语言后刷新界面: 遍历整个视图树, 让支持多语言的控件重新读取文字
 */
public class ViewRefresher {

    public static void refresh(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ILanguageChangableView) {
            ((ILanguageChangableView) view).reLoadLanguage();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refresh(group.getChildAt(i));
            }
        }
    }
}
