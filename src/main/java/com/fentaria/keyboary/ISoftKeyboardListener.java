package com.fentaria.keyboary;

import android.view.View;

/**
 * 软键盘 (SoftKeyBoardView) 的回调
 */
public interface ISoftKeyboardListener {

    /** 隐藏输入法软键盘 */
    void hideInputSoftKeyBoard();

    /** 搜索框焦点变化 */
    void onSearchListener(View view, boolean hasFocus);

    /** 拼音键盘输入结果 */
    void onPinyinboardResult(String result);

    /** 手写键盘输入结果 */
    void onBackKeyboardResult(String result);

    /** 文字键盘输入结果 */
    void onBackKeyboardResult_Ex(String result);

    /** 数字键盘 (字数) 结果 */
    void onNumberboardResult(int number);

    /** 外文键盘输入结果 (按拼音方式搜索) */
    void onTaiwenBoardResult(String result);

    /** 清空当前输入 */
    void onClearCurrentKey();

    /** 键盘切换 (是否切到数字键盘) */
    void notifykeyBoardswitch(boolean isShowNumKeyBoard);
}
