/*
 * Serves static resources selected by the "singerid" parameter. With no such parameter it returns
 * the logo PNG. The keywords songnav, singernav, kategori and album each return a list of
 * navigation ids read from a comma-separated text file in the profile folder. The keyword appicon
 * draws an installed package's icon to a PNG file and returns that file. Any other value is
 * treated as a singer id and served as a JPEG from the singer folder. The file paths for the logo,
 * lists and singer images are built under SingsKtvApplication's UDISKPATH, and only the navigation
 * lists get a CORS header and an explicit status 200.
 */
package com.calvilix.ktv.handler;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.calvilix.ktv.SingsKtvApplication;
import com.calvilix.ktv.martin.mtClass.KtvHelper;
import com.calvilix.ktv.util.Logger;
import com.fentaria.bases.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/*
2. 歌手图片
3. 歌名导航列表
4. 歌手导航列表
5. 类型导航列表
6. 专辑（综艺）导航列表
7. 软件的图标
*/
public class ResourceHandler implements com.yanzhenjie.andserver.RequestHandler {

    private static final String TAG = "v";

    private String lastResult = "";

    @Override
    public void handle(HttpRequest session, HttpResponse response, HttpContext callback) throws IOException {
        Map<String, String> files = com.yanzhenjie.andserver.util.HttpRequestParser.parseParams(session);
        AbstractHttpEntity bodys;
        // A request with no singerid gets the logo file.
        if(!files.containsKey("singerid")) {
            File file = new File(SingsKtvApplication.getmInstance().UDISKPATH+"KTV_VOD/jetty/webapps/demo/logo/logo.png");
            bodys = new FileEntity(file);
        }else {
            String singerid = URLDecoder.decode(files.get("singerid"),"utf-8");
            if(singerid.equals("songnav")){
                JSONArray array = new JSONArray();
                // The file text is split on commas and each untrimmed piece becomes {"nav_id":
                // piece}, so "3,7,12" gives three records; an empty text splits into one empty
                // element, giving a single record whose nav_id is "".
                String configStr = FileUtils.ReadTxtFile(SingsKtvApplication.getmInstance().UDISKPATH+"KTV_VOD/profile/songnavigation.txt");
                String[] ids = configStr.split(",");
                for (int i = 0; i < ids.length; i++) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("nav_id", ids[i]);
                        array.put(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bodys = new StringEntity(array.toString(), "utf-8");
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
            }else if(singerid.equals("singernav")) {
                JSONArray array = new JSONArray();
                // Same comma-split pattern as the song navigation list, read from the singer
                // navigation file.
                String configStr = FileUtils.ReadTxtFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/profile/singernavigation.txt");
                String[] ids = configStr.split(",");
                for (int i = 0; i < ids.length; i++) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("nav_id", ids[i]);
                        array.put(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bodys = new StringEntity(array.toString(), "utf-8");
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
            }else if(singerid.equals("kategori")) {
                JSONArray array = new JSONArray();
                // Same pattern, read from the category navigation file.
                String configStr = FileUtils.ReadTxtFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/profile/categorynavigation.txt");
                String[] ids = configStr.split(",");
                for (int i = 0; i < ids.length; i++) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("nav_id", ids[i]);
                        array.put(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bodys = new StringEntity(array.toString(), "utf-8");
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
            }else if(singerid.equals("album")){
                JSONArray array = new JSONArray();
                // Same pattern, read from the variety navigation file.
                String configStr = FileUtils.ReadTxtFile(SingsKtvApplication.getmInstance().UDISKPATH + "KTV_VOD/profile/varietynavigation.txt");
                String[] ids = configStr.split(",");
                for (int i = 0; i < ids.length; i++) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("nav_id", ids[i]);
                        array.put(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bodys = new StringEntity(array.toString(), "utf-8");
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setStatusCode(200);
            }else if(singerid.equals("appicon")){
                //显示本包名的图标
                String pkgname= URLDecoder.decode(files.get("appname"),"utf-8");
                try {
                    PackageManager pManager = KtvHelper.appContext.getPackageManager();
                    // Icons that are not a BitmapDrawable are drawn onto a bitmap. Only
                    // NameNotFoundException is caught below.
                    Drawable icon = pManager.getApplicationIcon(pkgname);
                    Bitmap iconBitmap;
                    if (icon instanceof BitmapDrawable) {
                        iconBitmap = ((BitmapDrawable) icon).getBitmap();
                    } else {
                        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no
                        // intrinsic size, and clamping to 1 keeps Bitmap.createBitmap from getting
                        // a non-positive size.
                        int w = Math.max(1, icon.getIntrinsicWidth());
                        int h = Math.max(1, icon.getIntrinsicHeight());
                        iconBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(iconBitmap);
                        icon.setBounds(0, 0, w, h);
                        icon.draw(canvas);
                    }

                    // mkdir creates only this last folder, and each request overwrites the PNG for
                    // that package.
                    File ofile = new File(Environment.getExternalStorageDirectory(), "appicon");
                    if (!ofile.exists()) {
                        ofile.mkdir();
                    }
                    File toSaveFile = new File(ofile, pkgname + ".png");
                    // The stream is closed in the finally block even if compress or flush throws.
                    FileOutputStream fileOutputStream = new FileOutputStream(toSaveFile);
                    //压缩处理
                    try {
                        iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    Logger.info(TAG,toSaveFile.getAbsolutePath());
                    // The entity is set here and the method returns early, skipping the shared
                    // setEntity at the end; the status is left at the server default.
                    bodys = new FileEntity(toSaveFile);
                    response.setEntity(bodys);
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // An unknown package name gets a 404.
                response.setStatusCode(404);
                return;
            } else {
                File singerDir = new File(SingsKtvApplication.getmInstance().UDISKPATH+"KTV_VOD/jetty/webapps/demo/singer/");
                File file = new File(SingsKtvApplication.getmInstance().UDISKPATH+"KTV_VOD/jetty/webapps/demo/singer/" + singerid + ".jpg");
                // Comparing canonical paths against the singer folder plus a separator rejects ids
                // such as "../profile/x" that would resolve outside that folder, and those get a
                // 404.
                if (!file.getCanonicalPath().startsWith(singerDir.getCanonicalPath() + File.separator)) {
                    response.setStatusCode(404);
                    return;
                }
                bodys = new FileEntity(file);
            }
        }
        // This one call sets the body for the logo, the four navigation lists and singer images.
        response.setEntity(bodys);
    }
}
