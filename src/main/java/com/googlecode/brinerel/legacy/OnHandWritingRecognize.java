/*
 * Callbacks fed by a handwriting recognizer: WnnWord candidate lists, timer resets and a start
 * flag.
 */
package com.googlecode.brinerel.legacy;

import java.util.ArrayList;
import java.util.List;

public interface OnHandWritingRecognize {
	public void nextSelectedAlternative(List<WnnWord> list);
	public void handWritingRecognized(ArrayList<WnnWord> list);
	public void resetTimer();
	public void isStartRecognize(boolean bool);
}
