/*
 * Static helpers that read and write SharedPreferences by a small int type code, render a QR
 * bitmap with ZXing, read the Android ID, format a time sign, test for Chinese characters and set
 * the music stream volume. getShare and saveShare use the same codes 0 to 3. Any other code is
 * treated as String by both. myActivity is a static field shared by all callers.
 */
package com.fentaria.bases.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共工具类: SharedPreferences 读写, 二维码, 设备号, 时间戳, 系统音量
 */
public class Common {

    /**
     * Log tag used only by setSystemVolume.
     */
    private static final String TAG = "Common";

    /** 值类型: 0 boolean, 1 int, 2 String, 3 long */
    private static final int TYPE_BOOLEAN = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_LONG = 3;

    /**
     * Matches one character from U+4E00 to U+9FA5 of the CJK Unified Ideographs block; find()
     * needs just one such character anywhere in the string.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /** 启动验证的活动 */
    public static Activity myActivity;

    /**
     * 读取 SharedPreferences 中的值, 不存在时返回该类型的默认值 (false / 0 / "" / 0L)
     * @param valueType 0 boolean, 1 int, 2 String, 3 long
     * @param prefsName 文件名
     */
    public static Object getShare(Context context, int valueType, String prefsName, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key returns the type default, so a stored 0, false or empty string looks the
        // same as an absent key.
        switch (valueType) {
            case TYPE_BOOLEAN:
                return sp.getBoolean(key, false);
            case TYPE_INT:
                return sp.getInt(key, 0);
            case TYPE_LONG:
                return sp.getLong(key, 0L);
            case TYPE_STRING:
            default:
                return sp.getString(key, "");
        }
    }

    /**
     * 按类型保存到 SharedPreferences; 值可以是对应类型本身或其文字形式 (如 "5" 存为 int 5)
     */
    public static void saveShare(Context context, int valueType, String prefsName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        switch (valueType) {
            case TYPE_BOOLEAN:
                // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1"
                // store false.
                editor.putBoolean(key, value instanceof Boolean ? (Boolean) value
                        : Boolean.parseBoolean(String.valueOf(value).trim()));
                break;
            case TYPE_INT:
                // Text is trimmed and parsed, so " 5 " stores 5, while "abc" throws
                // NumberFormatException to the caller. A Double 5.9 stores 5 through intValue
                // truncation.
                editor.putInt(key, value instanceof Number ? ((Number) value).intValue()
                        : Integer.parseInt(String.valueOf(value).trim()));
                break;
            case TYPE_LONG:
                // Follows the same rules as the int case, with long parsing and longValue.
                editor.putLong(key, value instanceof Number ? ((Number) value).longValue()
                        : Long.parseLong(String.valueOf(value).trim()));
                break;
            case TYPE_STRING:
            default:
                // A null value stores an empty string rather than removing the key.
                editor.putString(key, value == null ? "" : value.toString());
                break;
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a getShare right after sees the new value.
        editor.apply();
    }

    /**
     * 生成 size x size 的黑白二维码图片
     */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 keeps a one-module quiet zone instead of ZXing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // The pixel array is sized from the matrix that was returned, not from the requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are indexed row by row. In a 200-wide matrix, module (3, 2) goes to pixel
                // 2*200+3 = 403. Set modules are opaque black and the rest are opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 设备号: 取 Settings.Secure.ANDROID_ID (64 位, 16 个十六进制字符);
     * 电视盒子没有电话模块, 也没有读取 IMEI 的权限. 取不到时返回 ""
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 以当前时间生成的签名串 (yyyyMMddHHmmssSSS)
     */
    public static String getTimeSign() {
        // Locale.US keeps the digits ASCII. A new SimpleDateFormat is built on each call, so no
        // formatter is shared between threads.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * 时间戳(毫秒), 用作播放序号
     */
    public static long getTimestamp(long time) {
        // Returns its argument unchanged; the caller supplies the time.
        return time;
    }

    /**
     * 字符串中是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        if (str == null) {
            return false;
        }
        return CHINESE.matcher(str).find();
    }

    /**
     * 设置媒体音量
     * @param from 调用处的编号, 只用于日志
     */
    public static void setSystemVolume(Context context, int volume, int from) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG, "setSystemVolume volume =" + volume + " from =" + from);
        // Flags 0 set the level without showing the volume panel or playing a sound. volume is
        // counted in the music stream's own steps from 0 to its maximum.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
