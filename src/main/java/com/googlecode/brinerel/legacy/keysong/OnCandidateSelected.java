/*
 * Single-method callback that receives one selected WnnWord.
 */
package com.googlecode.brinerel.legacy.keysong;

import com.googlecode.brinerel.legacy.WnnWord;

public interface OnCandidateSelected{
	void candidateSelected(WnnWord word);
}
