/*
 * Plain header holder with two int fields, startcode and length.
 */
package com.prirolia.util;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
