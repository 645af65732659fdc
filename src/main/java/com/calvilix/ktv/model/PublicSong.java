/*
 * Maps one row of the commonsongs table through xUtils annotations, using a reduced column set:
 * song code, names, singer, type, language, file name, spelling, track, order count and cloud
 * flag. SONGBM is declared the primary key with autoGen false, so the database does not assign it,
 * and the caller must set songBm before the record is stored. Each field has a plain getter and
 * setter. There is no equals or hashCode override, so two instances compare by reference.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

// 公播歌单
@Table(name = "commonsongs")
public class PublicSong {
    /**
     * PublicSong数据表字段
     */
    @Column(name = "SONGBM", isId = true, autoGen = false) //主键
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
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "SPELL")
    private String spell; //拼音
    @Column(name = "MUSICTRACK")
    private String musicTrack; //当前原唱
    /**
     * Order count held as text. SQL sorting on it is lexical, which puts "10" ahead of "9".
     */
    @Column(name = "ORDERTIMES")
    private String orderTimes;
    @Column(name = "CLOUD")
    private String cloud; //是否在云服务器

    public String getCloud() {
        return cloud;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLang() {
        return lang;
    }

    public String getMusicTrack() {
        return musicTrack;
    }

    public String getOrderTimes() {
        return orderTimes;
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

    public String getSpell() {
        return spell;
    }

    public String getZs() {
        return zs;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMusicTrack(String musicTrack) {
        this.musicTrack = musicTrack;
    }

    public void setOrderTimes(String orderTimes) {
        this.orderTimes = orderTimes;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * songBm is the primary key, so changing it makes this object refer to a different row key
     * instead of renaming the one it was loaded from.
     */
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

    public void setZs(String zs) {
        this.zs = zs;
    }

    @Override
    public String toString() {
        // The label is spelled PulbicSong exactly as written. It prints all eleven columns in
        // declaration order.
        return "PulbicSong{" +
                "SONGBM='" + songBm + '\'' +
                ", SONGNAME='" + songName + '\'' +
                ", ZS='" + zs + '\'' +
                ", SINGER='" + singer + '\'' +
                ", SONGTYPE='" + songType + '\'' +
                ", LANG='" + lang + '\'' +
                ", FILENAME='" + fileName + '\'' +
                ", SPELL='" + spell + '\'' +
                ", MUSICTRACK='" + musicTrack + '\'' +
                ", ORDERTIMES='" + orderTimes + '\'' +
                ", CLOUD='" + cloud + '\'' +
                '}';
    }
}
