/*
 * Single-method callback that receives one PinyinQueryResult.
 */
package com.googlecode.brinerel.legacy.keysong;

public interface OnPinyinQueryed {
	public void onPinyinQueryed(PinyinQueryResult pinyinQueryResult);
}
