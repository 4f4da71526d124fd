/*
 * Holds two public ints, a start code and a length, with no logic.
 */
package com.brasavik.util;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
