package com.calvilix.ktv.view;

import android.content.Context;
import android.util.Log;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Uncaught-exception handler installed by SingsKtvApplication.onCreate. It logs the throwable,
 * appends it to crash.log in the app's files folder, and then hands it on to the default handler
 * that was in place before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private static final String LOG_FILE = "crash.log";

    private static CrashHandler mInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Kept from SingsKtvApplication.setListener.
     */
    private SingsKtvApplication.MainListener mainListener;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setCountTimerChange(SingsKtvApplication.MainListener listener) {
        this.mainListener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, "uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        saveToFile(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveToFile(Thread thread, Throwable ex) {
        if (mContext == null) return;
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), LOG_FILE), true));
            writer.println(new Date() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) writer.close();
        }
    }
}
