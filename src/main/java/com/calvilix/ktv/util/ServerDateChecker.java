package com.calvilix.ktv.util;

import com.calvilix.ktv.martin.mtClass.KtvHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 云端下载权限: 向 KTV 服务器查询本机的到期日 (checkReginfo.ashx?type=getExDate&ver=设备号),
 * 服务器给出到期日且今天未过期才有权限
 */
public class ServerDateChecker {

    private final static String TAG = "ServerDateChecker";

    public static boolean isServerVersionValid() {
        // 服务器无到期日 (0000-00-00), 请求失败时为 ""
        String expireDate = KtvHelper.getExpireDate().trim();
        Logger.debug(TAG, "expireDate =" + expireDate);
        if ("".equals(expireDate)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        Date expire;
        try {
            expire = format.parse(expireDate);
        } catch (ParseException e) {
            Logger.error(TAG, "bad expire date: " + expireDate);
            return false;
        }
        // 到期日当天仍然有效
        Calendar end = Calendar.getInstance();
        end.setTime(expire);
        end.add(Calendar.DAY_OF_MONTH, 1);
        return new Date().before(end.getTime());
    }
}
