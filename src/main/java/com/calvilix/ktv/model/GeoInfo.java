package com.calvilix.ktv.model;

/**
 * Location and device details that KtvHelper.lookupGeoLocation fills in and MainActivity sends with
 * the online/offline report (type=login_log_info).
 */
public class GeoInfo {

    public String ipAddress; //公网IP
    public String countryName; //国家
    public String regionName; //省/州
    public String cityName; //城市
    public String lat; //纬度
    public String lon; //经度
    public String localTime; //区域校验通过的本地时间
    public String deviceId; //设备号(ver)
    public String onlineStatus; //1:在线 0:离线
}
