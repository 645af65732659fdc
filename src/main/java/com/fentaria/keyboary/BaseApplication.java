package com.fentaria.keyboary;

import android.app.Application;
import android.content.Context;

/**
 * 基础 Application, 保存全局 Context
 */
public class BaseApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    /**
     * 全局 Context (Application), onCreate 之后可用
     */
    public static Context getContext() {
        return mContext;
    }
}
