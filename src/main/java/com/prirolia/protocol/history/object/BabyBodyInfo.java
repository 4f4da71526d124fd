/*
 * Carries three float values named height, weight and headcric, filled by the constructor in that
 * order and printed as unbracketed label:value pairs.
 */
package com.prirolia.protocol.history.object;

public class BabyBodyInfo extends RowData {
	
	private static final long serialVersionUID = 1L;
	
	public float height;
	public float weight;
	public float headcric;
	
	public BabyBodyInfo(float _height, float _weight, float _headcric) {
		height = _height;
		weight = _weight;
		headcric = _headcric;
	}

	@Override
	public String toString() {
		// Floats print in Java's decimal form, so 50 appears as 50.0.
		StringBuilder builder = new StringBuilder();
		builder.append("height:").append(height);
		builder.append(" ,weight:").append(weight);
		builder.append(" ,headcric:").append(headcric);
		return builder.toString();
	}
	
}
