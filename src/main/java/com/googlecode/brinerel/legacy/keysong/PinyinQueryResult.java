package com.googlecode.brinerel.legacy.keysong;

/**
 * The result handed to OnPinyinQueryed; nothing in the app produces or reads one yet.
 */
public class PinyinQueryResult {
}
