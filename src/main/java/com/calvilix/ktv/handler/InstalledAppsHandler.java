/*
 * Builds a JSON list of installed apps for an HTTP request, each entry holding the app's display
 * label under "name" and its package name under "pkgn". System apps are kept only when their
 * package is on a fixed allow list. Non-system apps are kept unless their package is on a separate
 * skip list. The array is sent with status 200 as UTF-8 text, and it is "[]" if nothing qualifies.
 */
package com.calvilix.ktv.handler;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvilix.ktv.martin.mtClass.KtvHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppsHandler implements com.yanzhenjie.andserver.RequestHandler {

    @Override
    public void handle(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext httpContext) {
        JSONArray mJsonArray = new JSONArray();
        // KtvHelper.appContext must already be set, because the package manager comes from it.
        // Flag 0 asks for no optional package details.
        PackageManager pckManager = KtvHelper.appContext.getPackageManager();
        List<PackageInfo> allPackages = pckManager.getInstalledPackages(0);
        for (PackageInfo pInfo : allPackages) {
            JSONObject mJsonObject = new JSONObject();
            // A null package, or one without application info, fails this test and reaches the
            // else-if below, where it is skipped. These null checks also keep the flag read and
            // the label load from dereferencing null.
            if (pInfo != null && pInfo.applicationInfo != null && ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)){

                // The empty branch drops these two system packages from the output.
                if ( "com.calvilix.imi.ktv".equals(pInfo.packageName)   ||  "com.google.android.inputmethod.pinyin".equals(pInfo.packageName)){
                }
                else  if (pInfo.packageName.contains("com.google.android.youtube.tv")   ||  "com.dianshijia.newlive".equals(pInfo.packageName)
                        ||
                        "com.android.chrome".equals(pInfo.packageName)
                        ||  "kh.com.ppctv.ppctvworld".equals(pInfo.packageName)
                        ||  "kh.com.ppctv.ppctvanywhere".equals(pInfo.packageName)
                        ||  "com.google.android.googlequicksearchbox".equals(pInfo.packageName)
                        ||  "com.hpplay.happyplay.aw".equals(pInfo.packageName)
                        ||  "com.android.vending".equals(pInfo.packageName)
                        ){
                    try {
                        mJsonObject.put("name", pInfo.applicationInfo.loadLabel(KtvHelper.appContext.getPackageManager()).toString());
                        mJsonObject.put("pkgn", pInfo.packageName);
                        mJsonArray.put(mJsonObject);
                    } catch (JSONException e) {
                        // If a put fails, mJsonArray.put is never reached, so that app is left out
                        // and the loop moves on to the next package.
                        e.printStackTrace();
                    }

                }
            }
            else if (pInfo == null || pInfo.applicationInfo == null ||
                    "com.calvilix.imi.ktv".equals(pInfo.packageName)   ||  "com.google.android.inputmethod.pinyin".equals(pInfo.packageName) ||
                    "net.eztool.backbutton".equals(pInfo.packageName)  || "com.cootek.smartinputv5".equals(pInfo.packageName) ||
                    "com.example.administrator.floatball".equals(pInfo.packageName)   ||  "com.mgoogle.android.gms".equals(pInfo.packageName)
                    || "com.vanced.manager".equals(pInfo.packageName)){

            }
            else {
                try {
                    mJsonObject.put("name", pInfo.applicationInfo.loadLabel(KtvHelper.appContext.getPackageManager()).toString());
                    mJsonObject.put("pkgn", pInfo.packageName);
                    mJsonArray.put(mJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }



        // Entries keep the order in which getInstalledPackages returned the packages.
        org.apache.http.entity.StringEntity entity = new org.apache.http.entity.StringEntity(mJsonArray.toString(), "utf-8");
        response.setStatusCode(200);
        response.setEntity(entity);
    }
}
