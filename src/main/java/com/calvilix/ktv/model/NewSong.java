/*
 * Maps one row of the newsongs table through xUtils annotations, with the same string columns as
 * DouySong, including ADDTIME and MEMO. Values are written through setters, and only some fields
 * can be read back through getters. serverName, orderTimes, addTime and memo have no accessor in
 * this class. cloudDown starts as "0" and every other field starts null. Equality and hashing use
 * songBm alone, so a hash set of NewSong records keeps one entry per song code.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "newsongs")
public class NewSong {
    /**
     * The single field that equals and hashCode compare, so it serves as the record's identity in
     * collections.
     */
    @Column(name = "SONGBM")
    private String songBm;
    @Column(name = "SONGNAME")
    private String songName;
    @Column(name = "ZS")
    private String zs;
    @Column(name = "SINGER")
    private String singer;
    @Column(name = "SONGTYPE")
    private String songType;
    @Column(name = "LANG")
    private String lang;
    /**
     * Mixed-case column name. SQLite treats column names without regard to case, so the spelling
     * in queries need not match.
     */
    @Column(name = "ServerName")
    private String serverName;
    @Column(name = "PATH")
    private String path;
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "SPELL")
    private String spell;
    @Column(name = "VOLUME")
    private String volume;
    @Column(name = "MAXVOL")
    private String maxVol;
    @Column(name = "MINVOL")
    private String minVol;
    @Column(name = "MUSICTRACK")
    private String musicTrack;
    @Column(name = "CHOURS")
    private String chours;
    @Column(name = "EXIST")
    private String exist;
    /**
     * A string column that this class never interprets: the value is only stored, set and printed.
     */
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
    /**
     * Text column, so SQL ordering on it is lexical, putting "10" before "9". It has no setter
     * here.
     */
    @Column(name = "ORDERTIMES")
    private String orderTimes;
    @Column(name = "MEDIAINFO")
    private String mediaInfo;
    @Column(name = "CLOUD")
    private String cloud;
    @Column(name = "CLOUDPLAY")
    private String cloudPlay;
    @Column(name = "MOVIE")
    private String movie;
    @Column(name = "HD")
    private String hd;
    @Column(name = "MEDIAARRAY")
    private String mediaArray;
    /**
     * ADDTIME and MEMO have no getter or setter in this class and stay null unless something
     * assigns the fields directly.
     */
    @Column(name = "ADDTIME")
    private String addTime;
    @Column(name = "MEMO")
    private String memo;

    /**
     * Starts as "0" instead of null, so getCloudDown returns "0" on a fresh instance.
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
        // Null compares unequal. Any other argument is cast to NewSong and matched on songBm, with
        // both codes null counting as a match. Records with songBm "B" and different names are
        // equal.
        if (obj == null) {
            return false;
        }
        NewSong tmp = (NewSong) obj;
        return this.songBm == null ? tmp.songBm == null : this.songBm.equals(tmp.songBm);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: 0 for a null songBm, otherwise the string's hash, so equal records share
        // a hash.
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
        // Uses the label ChSong, like ChannelSong and DouySong, followed by every field including
        // ADDTIME and MEMO.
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
