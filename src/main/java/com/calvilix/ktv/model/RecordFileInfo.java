package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "userrecordsongs")
public class RecordFileInfo {
    @Column(name = "ID", isId = true, autoGen = true)
    private int recordId; //录音记录主键
    @Column(name = "SONGBM")
    private String songBm;
    @Column(name = "SONGNAME")
    private String songName;
    @Column(name = "SINGER")
    private String singer;
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "USERID")
    private String userId;
    @Column(name = "RECORDTYPE")
    private int recordType;
    /**
     * State stored as an int. This class defines no named values for it and does no range
     * checking.
     */
    @Column(name = "UPDOWNLOADSTATE")
    private int upDownloadState;
    @Column(name = "RECORDTIMESTAMP")
    private long recordTimestamp; //录音时间戳
    @Column(name = "OLDFILENAME")
    private String oldFileName;

    public String getFileName() {
        return fileName;
    }

    public String getOldFileName() {
        return oldFileName;
    }

    public int getRecordType() {
        return recordType;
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

    public int getUpDownloadState() {
        return upDownloadState;
    }

    @Override
    public String toString() {
        // The ID, type, state and timestamp print as bare numbers, userId prints quoted, and
        // oldFileName is left out.
        return "RecordFileInfo{" +
                "ID=" + recordId +
                ", SONGBM='" + songBm + '\'' +
                ", SONGNAME='" + songName + '\'' +
                ", SINGER='" + singer + '\'' +
                ", FILENAME='" + fileName + '\'' +
                ", USERID='" + userId + '\'' +
                ", RECORDTYPE=" + recordType +
                ", UPDOWNLOADSTATE=" + upDownloadState +
                ", RECORDTIMESTAMP=" + recordTimestamp +
                '}';
    }
}
