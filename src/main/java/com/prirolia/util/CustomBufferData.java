/*
 * Plain holder pairing a CustomBufferHead header with a raw byte payload.
 */
package com.prirolia.util;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;

}
