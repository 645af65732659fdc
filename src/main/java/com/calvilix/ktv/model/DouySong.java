/*
 * Maps one row of the douysongs table through xUtils' @Table and @Column annotations, each field
 * bound to the column named beside it. It carries the same string song fields as ChannelSong plus
 * ADDTIME and MEMO. Getters exist for a handful of fields, such as code, name, singer, type,
 * language, file name and the cloud flags. Most other fields have setters only, and serverName,
 * orderTimes, addTime and memo have neither getter nor setter here. Equality and hashing depend on
 * songBm alone.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @Description 点歌单表
 */
@Table(name = "douysongs")
public class DouySong {
    /**
     * 点歌单歌曲数据表字段
     */
    @Column(name = "SONGBM")
    private String songBm; //歌曲代码
    /**
     * Song name, which equals and hashCode ignore; only songBm decides whether two records match.
     */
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
     * This column name is mixed case, unlike the rest. SQLite matches column names without regard
     * to case, so a query that writes SERVERNAME still reaches it.
     */
    @Column(name = "ServerName")
    private String serverName; //所在磁盘名
    @Column(name = "PATH")
    private String path; //所在路径
    @Column(name = "FILENAME") //视频文件名
    private String fileName;
    @Column(name = "SPELL")
    private String spell; //拼音
    @Column(name = "VOLUME")
    private String volume; //音量设置值
    @Column(name = "MAXVOL")
    private String maxVol; //最大音量峰值
    @Column(name = "MINVOL")
    private String minVol; //最小音量峰值
    @Column(name = "MUSICTRACK")
    private String musicTrack; //当前原唱
    @Column(name = "CHOURS")
    private String chours; //时间
    // 歌曲文件存在状态
    @Column(name = "EXIST")
    private String exist;
    @Column(name = "NEWSONG")
    private String newSong;
    /*歌曲笔画数*/
    @Column(name = "STROKE")
    private String stroke;
    /*亮度*/
    @Column(name = "BRIGHTNESS")
    private String brightness;
    /*饱和度*/
    @Column(name = "SATURATION")
    private String saturation;
    /*对比度*/
    @Column(name = "CONTRAST")
    private String contrast;
    /**
     * Order count kept as text. A SQL sort on this column compares strings, so "10" comes before
     * "9".
     */
    @Column(name = "ORDERTIMES")
    private String orderTimes;  //被点歌次数
    @Column(name = "MEDIAINFO")
    private String mediaInfo; //WMV 文件设置的总通道信息
    @Column(name = "CLOUD")
    private String cloud; //是否在云服务器
    @Column(name = "CLOUDPLAY")
    private String cloudPlay; //云服务器可以播放的歌曲
    @Column(name = "MOVIE")
    private String movie;
    @Column(name = "HD")
    private String hd;
    @Column(name = "MEDIAARRAY")
    private String mediaArray;

    /**
     * ADDTIME and MEMO exist in this table but not in ChannelSong. Neither has a getter or setter
     * in this class, so they are not assigned here through any method.
     */
    @Column(name = "ADDTIME")
    private String addTime;
    @Column(name = "MEMO")
    private String memo;

    /**
     * Defaults to "0", so a fresh record carries CLOUDDOWN "0" unless setCloudDown runs first, and
     * getCloudDown returns "0" rather than null before anything is set.
     */
    @Column(name = "CLOUDDOWN")
    private String cloudDown = "0";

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

    @Override
    public boolean equals(Object obj) {
        // Null compares unequal. Any other argument is cast to DouySong and matched on songBm
        // alone, with two null codes counting as equal. For example, rows with songBm "A" and
        // different ADDTIME values are equal.
        if (obj == null) {
            return false;
        }
        DouySong tmp = (DouySong) obj;
        return this.songBm == null ? tmp.songBm == null : this.songBm.equals(tmp.songBm);
    }

    @Override
    public int hashCode() {
        // A null songBm gives 0 and any other value uses String.hashCode, which keeps hashing
        // consistent with equals.
        return songBm == null ? 0 : songBm.hashCode();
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
        // Prints under the label ChSong, the same label used by ChannelSong and NewSong, so a log
        // line alone does not show which of the three types produced it. ADDTIME and MEMO follow
        // the shared fields.
        return "ChSong{" +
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

    public void setPath(String path) {
        this.path = path;
    }
}
