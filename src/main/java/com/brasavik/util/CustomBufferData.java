/*
 * Pairs a CustomBufferHead with a raw byte payload in public fields.
 */
package com.brasavik.util;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
