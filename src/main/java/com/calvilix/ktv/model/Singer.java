/*
 * Maps a row of the singers table, keyed by a text ID, with every column, counts included, held as
 * text. SingerCountUpdater reads all rows, searches songs by getName, and writes SongsCount and
 * ordertimes back by ID, setting ordertimes to five times the count. Apart from toString, members
 * are plain getters and setters.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The onCreated statement runs after xUtils creates the table and adds a composite index over ID
 * and PINYIN.
 */
@Table(name = "singers", onCreated = "CREATE INDEX vod_singer_index ON singers(ID,PINYIN)")
public class Singer {
    /**
     * A primary key that xUtils does not generate, so it must be set before the row is saved;
     * SingerCountUpdater also matches on it for its updates.
     */
    @Column(name = "ID", autoGen = false, isId = true)
    private String id;
    @Column(name = "Name")
    private String name;
    @Column(name = "Type")
    private String type;
    @Column(name = "Picture")
    private String picture;
    @Column(name = "Nationality")
    private String nationality;
    /**
     * A count kept as text: SingerCountUpdater writes the decimal string of the search result, so
     * readers must parse it to use it as a number.
     */
    @Column(name = "SongsCount")
    private String songsCount; //歌曲数量
    @Column(name = "Visible")
    private String visible; //可见度
    @Column(name = "PINYIN")
    private String pinyin; // 歌手名拼音
    @Column(name = "Strokes")
    private String strokes; //笔画
    @Column(name = "zs")
    private String zs;
    /**
     * The column name is lower case, unlike ORDERTIMES in the songs table, and update calls have
     * to spell it exactly this way, as SingerCountUpdater does.
     */
    @Column(name = "ordertimes")
    private String orderTimes;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(final String picture) {
        this.picture = picture;
    }

    public String getNationality() {
        return this.nationality;
    }

    public void setNationality(final String nationality) {
        this.nationality = nationality;
    }

    public String getSongsCount() {
        return this.songsCount;
    }

    public void setSongsCount(final String songsCount) {
        this.songsCount = songsCount;
    }

    public String getVisible() {
        return this.visible;
    }

    public void setVisible(final String visible) {
        this.visible = visible;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(final String pinyin) {
        this.pinyin = pinyin;
    }

    public String getStrokes() {
        return this.strokes;
    }

    public void setStrokes(final String strokes) {
        this.strokes = strokes;
    }

    public String getZs() { return this.zs; }

    public void setZs(final String zs) { this.zs = zs; }

    public String getOrderTimes() { return this.orderTimes; }

    public void setOrderTimes(final String orderTimes) { this.orderTimes = orderTimes; }

    @Override
    public String toString() {
        // Prints every column under the heading ChSinger, with unset fields shown as null.
        return "ChSinger{" + "ID='" + id + '\'' + ", Name='" + name + '\'' + ", Type='" + type + '\'' + ", Picture='" + picture + '\'' + ", Nationality='" + nationality + '\'' + ", SongsCount='" + songsCount + '\'' + ", Visible='" + visible + '\'' + ", PINYIN='" + pinyin + '\'' + ", Strokes='" + strokes + '\'' + ", zs='" + zs + '\'' +  ", ordertimes='" + orderTimes + '\'' + '}';
    }
}
