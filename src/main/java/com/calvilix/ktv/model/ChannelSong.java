/*
 * Holds one song record as plain strings and extends DBFlow's BaseModel, the library's base type
 * for models it persists. The class offers setters but no getters, so toString is the one method
 * here that reads the values back. Identity rests on songBm alone: equals and hashCode ignore
 * every other field, so two records with the same song code count as the same song in hash-based
 * collections.
 */
package com.calvilix.ktv.model;

/**
 * @Description 频道歌单
 */
public class ChannelSong extends com.raizlabs.android.dbflow.structure.BaseModel {
    /**
     * The only field that equals and hashCode look at, so it acts as this record's key in sets and
     * maps.
     */
    private String songBm; //歌曲代码
    private String songName; //歌曲名
    private String zs; //真实歌曲名
    private String singer; //歌手名
    private String songType; //歌曲类型
    private String lang; //歌曲语言
    private String serverName; //所在磁盘名
    private String path; //所在路径
    private String fileName;
    private String spell; //拼音
    private String volume; //音量
    private String maxVol; //最大音量
    private String minVol; //最小音量
    private String musicTrack; //当前原唱
    private String chours; //时间
    private String exist;
    private String newSong;
    private String stroke;
    private String brightness; //亮度
    private String saturation; //饱和度
    private String contrast; //对比度
    private String orderTimes;
    private String mediaInfo; //wmv 通道信息
    private String cloud; //是否在云服务器
    /**
     * Starts as "0" rather than null, so a record whose setter is never called still prints
     * CLOUDDOWN='0' in toString, while every other field prints null.
     */
    private String cloudDown = "0";
    private String cloudPlay; //云服务器可以播放的歌曲
    private String movie;
    private String hd; //是否高清
    private String mediaArray;

    /**
     * Each setter stores the value exactly as given, with no trimming, parsing or validation, so
     * empty strings and nulls pass through unchanged.
     */
    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setZs(String zs) {
        this.zs = zs;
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

    public void setOrderTimes(String orderTimes) {
        this.orderTimes = orderTimes;
    }

    public void setPath(String path) {
        this.path = path;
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

    @Override
    public boolean equals(Object obj) {
        // Null compares unequal. Any other argument is cast to ChannelSong and compared by songBm
        // only, so two records with songBm "A" but different singers are equal, and two records
        // whose songBm are both null are equal as well.
        if (obj == null) {
            return false;
        }
        ChannelSong tmp = (ChannelSong) obj;
        return this.songBm == null ? tmp.songBm == null : this.songBm.equals(tmp.songBm);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null songBm hashes to 0 and any other value uses the string
        // hash, so records that are equal always land in the same bucket.
        return songBm == null ? 0 : songBm.hashCode();
    }

    @Override
    public String toString() {
        // Lists every field in declaration order under uppercase keys, with ServerName kept in
        // mixed case. Null fields print as the word null inside the quotes, for example
        // SINGER='null'.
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
                '}';
    }
}
