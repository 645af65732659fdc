/*
 * Maps a row of the collectuser table keyed by the user's Number. xUtils does not generate that
 * key, so it must be set before the row is saved. Password is a second text column.
 */
package com.calvilix.ktv.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "collectuser")
public class CollectUser {
    @Column(name = "Number", autoGen = false, isId = true)
    private String number; //用户唯一ID
    @Column(name = "Password")
    private String password; //用户密码

    public String getPassword() {
        return this.password;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "CollectUserInfo{" +
                "Number='" + number + '\'' +
                ", Password='" + password + '\'' +
                '}';
    }
}
