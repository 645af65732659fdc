package com.fentaria.bases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {

    public static final String TAG = "BaseActivity";

    /**
     * 初始化布局
     */
    protected abstract void onActivity();
    /**
     * 初始化控件
     */
    protected abstract void init();
    /**
     * 初始化监听
     */
    protected abstract void setListener();
    /**
     * 其他
     */
    protected abstract void other();

    /** 初始化操作 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before any subclass hook.
        super.onCreate(savedInstanceState);

        // Layout is set first so init can find controls, and listeners attach only after init.
        onActivity();
        init();
        setListener();
        other();

    }

    /**
     * 显示Toast
     * @param context 上下文
     * @param str 显示内容
     */
    protected void show(Context context,String str){
        // Always uses Toast.LENGTH_LONG; pass a duration to the overload to change it.
        Toast.makeText(context,str,Toast.LENGTH_LONG).show();
    }
    /**
     * 显示Toast
     * @param context 上下文
     * @param str 显示内容
     * @param duration 显示时长
     */
    protected void show(Context context,String str,int duration){
        Toast.makeText(context,str,duration).show();
    }
    /**
     * 打印日志
     * @param main 打印主题
     * @param log 打印主体
     */
    protected void Log(String main,String log){
        // Inside this method, Log resolves to android.util.Log, not to this method.
        Log.d(main,log);
    }

    /**
     * 用于Activity跳转
     * @param context 上下文对象
     * @param clazz Activity.class
     */
    protected void startActivity(Context context,Class clazz){
        Intent intent=new Intent();
        intent.setClass(context,clazz);
        startActivity(intent);
    }


}
