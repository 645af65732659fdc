/*
 * Holds four integer fields of a collect action; only Act has a getter, and toString prints all
 * four under the label Collect.
 */
package com.calvilix.ktv.model;

public class CollectAction {
    private int DevId;
    private int UserId;
    private int Act;
    private int SongId;

    public int getAct()
    {
        return this.Act;
    }

    @Override
    public String toString() {
        return "Collect{" +
                "DevId=" + DevId +
                ", UserId=" + UserId +
                ", Act=" + Act +
                ", SongId=" + SongId +
                '}';
    }

}
