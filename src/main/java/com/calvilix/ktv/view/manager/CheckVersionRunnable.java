/*
 * Fetches a small JSON version file over HTTP and compares its appVersion with the versionCode of
 * the installed package. A readable file ends in notifyIschecked. A failed URL split, an empty
 * response, bad JSON, a non-numeric version or a package lookup failure each end in notifyError.
 * When the listener is null, nothing is reported.
 */
package com.calvilix.ktv.view.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud version file (KtvHelper.serverTime is "db-<cloud>ver/version.txt", JSON
 * {"dbVersion","appVersion","versionName"}) and tells the listener whether a newer app is
 * offered: notifyIschecked(true, versionName) when appVersion is above the installed version
 * code, else notifyIschecked(false, ""), after which the listener checks the database version.
 */
public class CheckVersionRunnable implements Runnable {
    private static final String TAG = CheckVersionRunnable.class.getSimpleName();
    private Context context;
    private IVersionCheckListener checkListener;

    public CheckVersionRunnable(Context context, IVersionCheckListener listener) {
        this.context = context;
        checkListener = listener;
    }

    @Override
    public void run() {
        try {
            String versionurl = KtvHelper.serverTime;
            // The URL is the piece after the first dash, and every dash splits. For "db-abc", [1]
            // is "abc". For "db-a-b", it is only "a". A value with no dash, or an empty one, gives
            // no URL.
            if (TextUtils.isEmpty(versionurl) || versionurl.split("-").length < 2) {
                Logger.log(TAG, "no version url");
                notifyError();
                return;
            }
            versionurl = versionurl.split("-")[1];
            String data = FileUtils.httpReadFile(versionurl);
            Logger.log(TAG, "versionurl =" + versionurl + " data =" + data);
            if (TextUtils.isEmpty(data)) {
                notifyError();
                return;
            }
            JSONObject json = new JSONObject(data);
            // getString throws JSONException when appVersion is absent, and parseInt throws
            // NumberFormatException when it is not a whole number. Both land in the catch and call
            // notifyError.
            int serverAppVersion = Integer.parseInt(json.getString("appVersion"));
            // optString returns an empty string when versionName is missing. A newer version can
            // therefore be reported with an empty name.
            String versionName = json.optString("versionName");
            // A failed lookup of this package raises NameNotFoundException, which is also caught.
            int currentAppVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            Logger.log(TAG, "serverAppVersion =" + serverAppVersion + " currentAppVersion =" + currentAppVersion);
            if (checkListener != null) {
                // The comparison is strictly greater. Equal codes, or a server code of 41 against
                // an installed 42, report false with an empty message.
                if (serverAppVersion > currentAppVersion) {
                    checkListener.notifyIschecked(true, versionName);
                } else {
                    checkListener.notifyIschecked(false, "");
                }
            }
        } catch (JSONException | NumberFormatException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            notifyError();
        }
    }

    private void notifyError() {
        if (checkListener != null) {
            checkListener.notifyError();
        }
    }

    public interface IVersionCheckListener {
        /**
         * isChecked is true only when a newer app is offered, and message then carries its
         * versionName.
         */
        void notifyIschecked(boolean isChecked, String message);

        void loading(long total, long current);

        void notifyError();
    }
}
