/*
 * Maps one row of the hotsongs table through xUtils annotations. It holds the shared string song
 * fields plus four numeric columns for ranking: rankType, orderNumber, rankNumber and
 * createTimeStamp. The numeric fields are primitives, so an unset one reads as 0 rather than null.
 * The rank fields have setters but no getters, and toString is the only method here that reads
 * them. Unlike DouySong and NewSong, the class does not override equals or hashCode, so two
 * HotSong objects are equal only when they are the same instance, even if their songBm match.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "hotsongs")
public class HotSong {
    @Column(name = "SONGBM")
    private String songBm; //歌曲代码
    @Column(name = "SONGNAME")
    private String songName; //歌曲名
    @Column(name = "ZS")
    private String zs; //真实歌曲名
    @Column(name = "SINGER")
    private String singer; //歌手名
    @Column(name = "SONGTYPE")
    private String songType; //歌曲类型
    @Column(name = "LANG")
    private String lang; //歌曲语言
    /**
     * Mixed-case column name like in the other song tables. SQLite resolves it regardless of case.
     */
    @Column(name = "ServerName")
    private String serverName; //所在磁盘名
    @Column(name = "PATH")
    private String path; //所在路径
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "SPELL")
    private String spell; //拼音
    @Column(name = "VOLUME")
    private String volume; //音量
    @Column(name = "MAXVOL")
    private String maxVol; //最大音量
    @Column(name = "MINVOL")
    private String minVol; //最小音量
    @Column(name = "MUSICTRACK")
    private String musicTrack; //当前原唱
    @Column(name = "CHOURS")
    private String chours; //时间
    @Column(name = "EXIST")
    private String exist;
    @Column(name = "NEWSONG")
    private String newSong;
    @Column(name = "STROKE")
    private String stroke;
    @Column(name = "BRIGHTNESS")
    private String brightness;
    @Column(name = "SATURATION")
    private String saturation; //饱和度
    @Column(name = "CONTRAST")
    private String contrast; //对比度
    /**
     * Kept as a string column, separate from the integer ORDERNUMBER below. Nothing in this class
     * keeps the two values in step.
     */
    @Column(name = "ORDERTIMES")
    private String orderTimes;
    @Column(name = "MEDIAINFO")
    private String mediaInfo; //wmv 通道信息
    @Column(name = "CLOUD")
    private String cloud; //是否在云服务器
    @Column(name = "CLOUDPLAY")
    private String cloudPlay; //云服务器可以播放的歌曲

    @Column(name = "MOVIE")
    private String movie;
    @Column(name = "HD") //是否高清
    private String hd;
    @Column(name = "MEDIAARRAY")
    private String mediaArray;
    @Column(name = "ADDTIME")
    private String addTime;
    @Column(name = "MEMO")
    private String memo;

    /**
     * Rank category as an int. No range is checked, and setRankType stores whatever it receives.
     */
    @Column(name = "RANKTYPE")
    private int rankType;
    /**
     * Integer count, so unlike ORDERTIMES it sorts numerically in SQL. Its default is 0 when
     * setOrderNumber is never called.
     */
    @Column(name = "ORDERNUMBER")
    private int orderNumber; //点歌次数
    /**
     * Position within the ranking. setRankNumber assigns it without comparing it to orderNumber or
     * to other rows.
     */
    @Column(name = "RANKNUMBER")
    private int rankNumber; //排行次序
    /**
     * Stored as a long, unlike the string ADDTIME column. The unit is whatever the caller passes
     * to setCreateTimeStamp.
     */
    @Column(name = "CREATETIMESTAMP")
    private long createTimeStamp; //创建时间戳

    /**
     * Defaults to "0", so a new record carries CLOUDDOWN "0" until setCloudDown replaces it.
     */
    @Column(name = "CLOUDDOWN")
    private String cloudDown = "0";

    /**
     * Accepts any int, including negative values, with no check.
     */
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRankNumber(int rankNumber) {
        this.rankNumber = rankNumber;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setSaturation(String saturation) {
        this.saturation = saturation;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSongBm(String songBm) {
        this.songBm = songBm;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSongType(String songType) {
        this.songType = songType;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setZs(String zs) {
        this.zs = zs;
    }

    public String getCloud() {
        return cloud;
    }

    public String getCloudDown() {
        return cloudDown;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLang() {
        return lang;
    }

    public String getSinger() {
        return singer;
    }

    public String getSongBm() {
        return songBm;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongType() {
        return songType;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public void setChours(String chours) {
        this.chours = chours;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setCloudDown(String cloudDown) {
        this.cloudDown = cloudDown;
    }

    public void setCloudPlay(String cloudPlay) {
        this.cloudPlay = cloudPlay;
    }

    public void setContrast(String contrast) {
        this.contrast = contrast;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMaxVol(String maxVol) {
        this.maxVol = maxVol;
    }

    public void setMediaArray(String mediaArray) {
        this.mediaArray = mediaArray;
    }

    @Override
    public String toString() {
        // Label is Hotsong. The four numeric fields come last and print without quotes, for
        // example RANKNUMBER=3, while string fields print quoted and unset ones show as 'null'.
        return "Hotsong{" +
                "SONGBM='" + songBm + '\'' +
                ", SONGNAME='" + songName + '\'' +
                ", ZS='" + zs + '\'' +
                ", SINGER='" + singer + '\'' +
                ", SONGTYPE='" + songType + '\'' +
                ", LANG='" + lang + '\'' +
                ", ServerName='" + serverName + '\'' +
                ", PATH='" + path + '\'' +
                ", FILENAME='" + fileName + '\'' +
                ", SPELL='" + spell + '\'' +
                ", VOLUME='" + volume + '\'' +
                ", MAXVOL='" + maxVol + '\'' +
                ", MINVOL='" + minVol + '\'' +
                ", MUSICTRACK='" + musicTrack + '\'' +
                ", CHOURS='" + chours + '\'' +
                ", EXIST='" + exist + '\'' +
                ", NEWSONG='" + newSong + '\'' +
                ", STROKE='" + stroke + '\'' +
                ", BRIGHTNESS='" + brightness + '\'' +
                ", SATURATION='" + saturation + '\'' +
                ", CONTRAST='" + contrast + '\'' +
                ", ORDERTIMES='" + orderTimes + '\'' +
                ", MEDIAINFO='" + mediaInfo + '\'' +
                ", CLOUD='" + cloud + '\'' +
                ", CLOUDDOWN='" + cloudDown + '\'' +
                ", CLOUDPLAY='" + cloudPlay + '\'' +
                ", MOVIE='" + movie + '\'' +
                ", HD='" + hd + '\'' +
                ", MEDIAARRAY='" + mediaArray + '\'' +
                ", ADDTIME='" + addTime + '\'' +
                ", MEMO='" + memo + '\'' +
                ", RANKTYPE=" + rankType +
                ", ORDERNUMBER=" + orderNumber +
                ", RANKNUMBER=" + rankNumber +
                ", CREATETIMESTAMP=" + createTimeStamp +
                '}';
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setMinVol(String minVol) {
        this.minVol = minVol;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public void setMusicTrack(String musicTrack) {
        this.musicTrack = musicTrack;
    }

    public void setNewSong(String newSong) {
        this.newSong = newSong;
    }
}
