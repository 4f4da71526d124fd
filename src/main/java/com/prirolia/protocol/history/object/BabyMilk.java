/*
 * Wraps a single int, watervolume, set once by the constructor and printed as watervolume:<value>,
 * for example watervolume:120.
 */
package com.prirolia.protocol.history.object;

public class BabyMilk extends RowData {

	private static final long serialVersionUID = 1L;

	public int watervolume;

	public BabyMilk(int _watervolume) {
		watervolume = _watervolume;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("watervolume:").append(watervolume);
		return builder.toString();
	}
}
