/*
 * Maps one row of the songs table, keyed by the song code SONGBM, with every other column held as
 * text. SelectedSong carries these same columns and adds queue fields of its own. Equality and
 * hashing go by song code only, so hash-based collections of Song keep one entry per code. Two
 * values differ from a raw field: cloudDown starts as "0" instead of null, and getLanguage reports
 * an empty language as "1".
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The onCreated statement runs after xUtils creates the table and adds a composite index over
 * SONGBM, SPELL and CLOUD.
 */
@Table(name = "songs", onCreated = "CREATE INDEX vod_index ON songs(SONGBM,SPELL,CLOUD)")
public class Song {
    /**
     * A primary key that xUtils does not generate, so it must be set before saving; equals and
     * hashCode use it as the whole identity of a Song.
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
     * VOLUME, MAXVOL and MINVOL are stored as text, so any numeric use has to parse them first.
     */
    @Column(name = "VOLUME")
    private String volume;
    @Column(name = "MAXVOL")
    private String maxVolume;
    @Column(name = "MINVOL")
    private String minVolume;
    @Column(name = "MUSICTRACK")
    private String musicTrack;
    /**
     * The column name CHOURS is the same one SelectedSong uses, so the two tables line up column
     * by column.
     */
    @Column(name = "CHOURS")
    private String chorus;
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
    /**
     * A Song built without setCloudDown keeps "0" here and stores "0" rather than null; every
     * other text field starts null.
     */
    @Column(name = "CLOUDDOWN")
    private String cloudDown = "0";
    @Column(name = "CLOUDPLAY")
    private String cloudPlay;
    @Column(name = "MOVIE")
    private String movie;
    @Column(name = "HD")
    private String hd;
    @Column(name = "MEDIAARRAY")
    private String mediaArray;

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

    public String getVolume() {
        return this.volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getZs() {
        return this.zs;
    }

    public void setZs(String zs) {
        this.zs = zs;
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

    /**
     * toString prints the raw field, so a song with an empty language shows LANG='' there while
     * this getter returns "1".
     */
    public String getLanguage() {
        // An empty language is reported as "1"; any other value, null too, is returned unchanged.
        if ("".equals(this.language)) {
            return "1";
        }
        return language;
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

    public String getSaturation() {
        return this.saturation;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        Song anotherSong = (Song) object;
        return songCode == null ? anotherSong.songCode == null : songCode.equals(anotherSong.songCode);
    }

    @Override
    public int hashCode() {
        return songCode == null ? 0 : songCode.hashCode();
    }

    public String getStroke() {
        return this.stroke;
    }

    @Override
    public String toString() {
        // Prints every column under the heading ChSong, using raw field values, so unset fields
        // show as null and cloudDown shows "0" unless it was set.
        return "ChSong{" + "SONGBM='" + songCode + '\'' + ", SONGNAME='" + songName + '\'' + ", ZS='" + zs + '\'' + ", SINGER='" + singer + '\'' + ", SONGTYPE='" + songType + '\'' + ", LANG='" + language + '\'' + ", ServerName='" + serverName + '\'' + ", PATH='" + path + '\'' + ", FILENAME='" + fileName + '\'' + ", SPELL='" + spell + '\'' + ", VOLUME='" + volume + '\'' + ", MAXVOL='" + maxVolume + '\'' + ", MINVOL='" + minVolume + '\'' + ", MUSICTRACK='" + musicTrack + '\'' + ", CHOURS='" + chorus + '\'' + ", EXIST='" + exist + '\'' + ", NEWSONG='" + newSong + '\'' + ", STROKE='" + stroke + '\'' + ", BRIGHTNESS='" + brightness + '\'' + ", SATURATION='" + saturation + '\'' + ", CONTRAST='" + contrast + '\'' + ", ORDERTIMES='" + orderTimes + '\'' + ", MEDIAINFO='" + mediaInfo + '\'' + ", CLOUD='" + cloud + '\'' + ", CLOUDDOWN='" + cloudDown + '\'' + ", CLOUDPLAY='" + cloudPlay + '\'' + ", MOVIE='" + movie + '\'' + ", HD='" + hd + '\'' + ", MEDIAARRAY='" + mediaArray + '\'' + '}';
    }
}
