/*
 * Maps a row of the selectedsong_tb table: one queued song with the same song columns as the songs
 * table, plus ADDTIME, MEMO, a play sequence number, a play state and a collected flag. SONGBM is
 * the primary key, so a song code has at most one row in this table. Instances order themselves by
 * playId through compareTo, so sorting a list of them gives play order. Apart from compareTo and
 * toString, members are plain field accessors, and addTime, memo, playState and isCollect have
 * setters but no getters here.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Unlike the songs and singers tables, no onCreated statement adds an index here, so lookups have
 * only the SONGBM key to use.
 */
@Table(name = "selectedsong_tb")
public class SelectedSong implements Comparable {
    /**
     * With autoGen=false, xUtils takes the value as given, so it has to be set before the row is
     * written; a second row with the same code cannot sit beside the first.
     */
    @Column(name = "SONGBM", autoGen = false, isId = true)
    private String songCode;
    @Column(name = "SONGNAME")
    private String songName;
    @Column(name = "ZS")
    private String zs;
    @Column(name = "SINGER")
    private String singer;
    @Column(name = "SONGTYPE")
    private String songType;
    @Column(name = "LANG")
    private String language;
    @Column(name = "ServerName")
    private String serverName;
    @Column(name = "PATH")
    private String path;
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "SPELL")
    private String spell;
    /**
     * VOLUME, MAXVOL and MINVOL are text like every column above, so code that compares them as
     * numbers has to parse them first.
     */
    @Column(name = "VOLUME")
    private String volume;
    @Column(name = "MAXVOL")
    private String maxVolume;
    @Column(name = "MINVOL")
    private String minVolume;
    @Column(name = "MUSICTRACK")
    private String musicTrack;
    @Column(name = "CHOURS")
    private String chorus; //合唱
    @Column(name = "EXIST")
    private String exist;
    @Column(name = "NEWSONG")
    private String newSong;
    @Column(name = "STROKE")
    private String stroke;
    @Column(name = "BRIGHTNESS")
    private String brightness;
    @Column(name = "SATURATION")
    private String saturation;
    @Column(name = "CONTRAST")
    private String contrast;
    @Column(name = "ORDERTIMES")
    private String orderTimes;
    @Column(name = "MEDIAINFO")
    private String mediaInfo;
    @Column(name = "CLOUD")
    private String cloud;
    @Column(name = "CLOUDDOWN")
    private String cloudDown;
    @Column(name = "CLOUDPLAY")
    private String cloudPlay;
    @Column(name = "MOVIE")
    private String movie;
    @Column(name = "HD")
    private String hd;
    @Column(name = "MEDIAARRAY")
    private String mediaArray;
    @Column(name = "ADDTIME")
    private String addTime;
    @Column(name = "MEMO")
    private String memo;
    /**
     * A plain long column beside the SONGBM key. compareTo sorts by it alone, so two songs with
     * the same playId compare as equal whatever their other fields hold.
     */
    @Column(name = "PLAYID", autoGen = false, isId = false)
    private long playId; //播放序号
    /**
     * Stays 0 until setPlayState is called; toString is the only reader here.
     */
    @Column(name = "PLAYSTATE")
    private int playState;
    /**
     * A primitive boolean, so a row that was never set reads false; setCollect is its only
     * accessor here, and toString prints it as ISCOLLECT.
     */
    @Column(name = "ISCOLLECT")
    private boolean isCollect; //是否为收藏歌曲

    public String getServerName() {
        return this.serverName;
    }

    public String getSinger() {
        return this.singer;
    }

    public String getSongCode() {
        return this.songCode;
    }

    public String getSongName() {
        return this.songName;
    }

    public String getSongType() {
        return this.songType;
    }

    public String getSpell() {
        return this.spell;
    }

    public String getStroke() {
        return this.stroke;
    }

    public String getVolume() {
        return this.volume;
    }

    public void setVolume(String volume) { this.volume = volume; }

    public String getZs() {
        return this.zs;
    }

    public void setZs(String zs) { this.zs = zs; }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }

    public void setChorus(String chorus) {
        this.chorus = chorus;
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

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMaxVolume(String maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setMediaArray(String mediaArray) {
        this.mediaArray = mediaArray;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMinVolume(String minVolume) {
        this.minVolume = minVolume;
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

    /**
     * Changing playId on a song already in a sorted list does not move it; the list has to be
     * sorted again to reflect the new order.
     */
    public void setPlayId(long playId) {
        this.playId = playId;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setSaturation(String saturation) {
        this.saturation = saturation;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSongCode(String songCode) {
        this.songCode = songCode;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getBrightness() {
        return this.brightness;
    }

    public void setSongType(String songType) {
        this.songType = songType;
    }

    public String getChorus() {
        return this.chorus;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getCloud() {
        return this.cloud;
    }

    public void setStroke(String stroke) {
        this.stroke = stroke;
    }

    public String getCloudDown() {
        return this.cloudDown;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCloudPlay() {
        return this.cloudPlay;
    }

    public String getContrast() {
        return this.contrast;
    }

    public String getExist() {
        return this.exist;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getHd() {
        return this.hd;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getMaxVolume() {
        return this.maxVolume;
    }

    public String getMediaArray() {
        return this.mediaArray;
    }

    public String getMediaInfo() {
        return this.mediaInfo;
    }

    public String getMinVolume() {
        return this.minVolume;
    }

    public String getMovie() {
        return this.movie;
    }

    public String getMusicTrack() {
        return this.musicTrack;
    }

    public String getNewSong() {
        return this.newSong;
    }

    public String getOrderTimes() {
        return this.orderTimes;
    }

    public String getPath() {
        return this.path;
    }

    public long getPlayId() { return this.playId; }

    public String getSaturation() {
        return this.saturation;
    }

    /**
     * Compares the values explicitly instead of returning a difference, because playId is a long
     * and casting playId minus the other id to int could overflow and flip the sign. For example,
     * 7 against 3 gives 1, 3 against 7 gives -1 and equal ids give 0, so an ascending sort puts 3
     * before 7.
     */
    @Override
    public int compareTo(Object object) {
        // Because Comparable is used raw, the argument arrives as Object; anything other than a
        // SelectedSong throws ClassCastException, and null throws NullPointerException.
        long anotherSong = ((SelectedSong) object).getPlayId();

        if (this.playId > anotherSong) {
            return 1;
        } else if (this.playId < anotherSong) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "CheckSongs{" +
                "SONGBM='" + songCode + '\'' +
                ", SONGNAME='" + songName + '\'' +
                ", ZS='" + zs + '\'' +
                ", SINGER='" + singer + '\'' +
                ", SONGTYPE='" + songType + '\'' +
                ", LANG='" + language + '\'' +
                ", ServerName='" + serverName + '\'' +
                ", PATH='" + path + '\'' +
                ", FILENAME='" + fileName + '\'' +
                ", SPELL='" + spell + '\'' +
                ", VOLUME='" + volume + '\'' +
                ", MAXVOL='" + maxVolume + '\'' +
                ", MINVOL='" + minVolume + '\'' +
                ", MUSICTRACK='" + musicTrack + '\'' +
                ", CHOURS='" + chorus + '\'' +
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
                ", PLAYID=" + playId +
                ", PLAYSTATE=" + playState +
                ", ISCOLLECT=" + isCollect +
                '}';
    }
}
