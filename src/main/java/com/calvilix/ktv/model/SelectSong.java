/*
 * Holds a device id, timestamp, user id and song id as ints, readable only through toString.
 */
package com.calvilix.ktv.model;

public class SelectSong{
    private int devId;
    private int timeStamp;
    private int userId;
    private int songId;

    @Override
    public String toString() {
        return "SelectSong{" +
                "DevId=" + devId +
                ", TimeStamp=" + timeStamp +
                ", UserId=" + userId +
                ", SongId=" + songId +
                '}';
    }
}
