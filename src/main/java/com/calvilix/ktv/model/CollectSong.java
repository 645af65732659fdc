/*
 * Maps one row of the collectsong table, pairing a song code with the Number of the user who
 * collected it, plus song details stored alongside. The table key is the generated id, but equals
 * and hashCode compare only the song code, not the row or the user.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "collectsong")
public class CollectSong {
    // xUtils creates and saves only tables with an id column; SONGBM stays a plain column.
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * This is not a key, so the same song code may appear in many rows, for example one per
     * collecting user.
     */
    @Column(name = "SONGBM", autoGen=false, isId=false)
    private String songCode = "";
    @Column(name = "Number")
    private String number = ""; //收藏歌曲对应的用户唯一ID
    @Column(name = "SONGNAME")
    private String songName = "";
    @Column(name = "SINGER")
    private String singer = "";
    @Column(name = "SONGTYPE")
    private String songType = "";
    /**
     * LANG, FILENAME and SPELL have no initial value and stay null until set, unlike the other
     * text columns, which start as empty strings.
     */
    @Column(name = "LANG")
    private String language;
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "SPELL")
    private String spell;
    @Column(name = "CLOUD")
    private String cloud = "";

    public String getCloud() {
        return this.cloud;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getSinger() {
        return this.singer;
    }

    public String getSongCode() {
        return this.songCode;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        CollectSong collectSong = (CollectSong) object;
        return songCode == null ? collectSong.songCode == null : songCode.equals(collectSong.songCode);
    }

    @Override
    public int hashCode() {
        return songCode == null ? 0 : songCode.hashCode();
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


    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Number has no getter here; it is written through this setter and read back only by toString.
     */
    public void setNumber(String number) {
        this.number = number;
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

    public void setSongType(String songType) {
        this.songType = songType;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    @Override
    public String toString() {
        return "CollectSong{" + "SONGBM='" + songCode + '\'' + ", Number='" + number + '\'' + ", SONGNAME='" + songName + '\'' + ", SINGER='" + singer + '\'' + ", SONGTYPE='" + songType + '\'' + ", LANG='" + language + '\'' + ", FILENAME='" + fileName + '\'' + ", SPELL='" + spell + '\'' + ", CLOUD='" + cloud + '\'' + '}';
    }
}
