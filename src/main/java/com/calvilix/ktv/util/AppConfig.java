package com.calvilix.ktv.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用配置: 本地路径, 云端磁盘名, 导航分类编号
 */
public class AppConfig {

    /** 内部存储根目录, 如 /storage/emulated/0 */
    public static final String sdcardRoot = Environment.getExternalStorageDirectory().getPath();

    /** 版本目录: 存放 vod_selected.db, 下载的升级包 out.apk, 服务器参数库 */
    public static final String versionDir = sdcardRoot + File.separator + "version";

    /** 升级包 (LoadPatchRunnable 下载到 versionDir/out.apk) */
    public static final String outApkFile = versionDir + File.separator + "out.apk";

    /** 服务器参数库, 含表 tbl_server_parameter(id, cfg_name, flag) */
    public static final String serverDbFile = versionDir + File.separator + "server_parameter.db";

    /** FTP 服务器上存放歌曲的磁盘目录, 按顺序查找 */
    public static final String[] diskNames = {"D", "E", "F", "G", "H"};

    /** 歌手国籍编号 (Nationality), 启动时统计各类歌手数量 */
    public static final String[] singerTypes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "11", "12", "13", "14", "15", "16", "17"};

    /**
     * 歌手导航 (SingerFragment), 按按钮顺序的国籍编号:
     * 华语, 港台, 欧美, 柬埔寨, 越南, 泰国, 马来, 印度, 日本, 韩国, 缅甸, 老挝, 法国, 俄罗斯, 菲律宾, 印尼, 其他
     */
    public static final String[] categoryIdsA = {"1", "2", "3", "8", "7", "6", "12", "13", "4", "5",
            "9", "10", "16", "15", "14", "11", "17"};

    /**
     * 歌曲语种导航 (SongsFragment), 按按钮顺序的语种编号 LANG:
     * 华语, 粤语, 台语, 英文, 柬埔寨, 越南, 泰语, 马来, 印度, 日语, 韩语, 缅甸, 老挝, 法国, 俄罗斯, 菲律宾, 印尼, 其他
     */
    public static final String[] categoryIdsB = {"1", "2", "3", "4", "9", "8", "7", "13", "14", "5",
            "6", "10", "11", "17", "16", "15", "12", "18"};

    /** 综艺导航 (ZongyiSongsFragment), 按按钮顺序的歌曲类别编号 */
    public static final String[] categoryIdsC = {"17", "30", "27", "25", "26", "18", "28", "22", "31",
            "32", "33", "29", "24", "23"};

    /**
     * 分类导航 (Category/Disco/Hd/Douyin SongsFragment), 按按钮顺序的歌曲类别编号:
     * 流行, 合唱, 儿歌, 喜庆, 民歌, 革命, 戏曲, 舞曲, 怀旧, zf, sr, 网络
     */
    public static final String[] categoryIdsD = {"1", "4", "6", "14", "7", "10", "2", "11", "9", "8",
            "15", "16"};
}
