/*
 * Extends ServerResult with one SceneMode, so the outcome flag and the scene travel together. The
 * empty constructor leaves scene null.
 */
package com.prirolia.protocol.object.other;

import com.prirolia.protocol.object.SceneMode;

public class SceneModeResult extends ServerResult {

	private static final long serialVersionUID = -6839280176326194562L;

	public SceneMode scene;

	public SceneModeResult() {
	}

	public SceneModeResult(boolean result, SceneMode scene) {
		this.result = result;
		this.scene = scene;
	}
}
