package com.calvilix.ktv.martin.mtClass;

/**
 * 输入框焦点状态
 */
public class InputFocusState {

    /** 分类点歌的搜索框是否获得焦点 */
    public static boolean editTextFocused = false;
}
