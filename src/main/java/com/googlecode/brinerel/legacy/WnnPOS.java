/*
 * Mutable pair of ints, left and right, both defaulting to 0.
 */
package com.googlecode.brinerel.legacy;

public class WnnPOS {
	public int left = 0;
	public int right = 0;
	
	public WnnPOS() {
	}
	public WnnPOS(int left, int right) {
		this.left = left;
		this.right = right;
	}
}
