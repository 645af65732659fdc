package com.calvilix.ktv.model;

/**
 * Passed to MainActivity.notifyUserLoginSuccess; no member is read.
 */
public class UserInfo {
}
