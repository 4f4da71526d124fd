/*
 * Stores three float readings, pm25, envtmp and humidity, taken by the constructor in that order,
 * and prints them as comma-separated label text.
 */
package com.prirolia.protocol.history.object;

public class EnvironmentHistroy extends RowData {
	
	private static final long serialVersionUID = 1L;

	public float pm25;
	public float envtmp;
	public float humidity;
	
	public EnvironmentHistroy(float _pm25, float _envtmp, float _humidity) {
		pm25 = _pm25;
		envtmp = _envtmp;
		humidity = _humidity;
	}

	@Override
	public String toString() {
		// Each float prints in Java's decimal form, so 35 appears as 35.0.
		StringBuilder builder = new StringBuilder();
		builder.append("pm25:").append(pm25);
		builder.append(", envtmp:").append(envtmp);
		builder.append(", humidity").append(humidity);
		return builder.toString();
	}
}
