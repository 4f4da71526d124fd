/*
 * Orders SceneMode objects by ascending order field; passing anything else makes compare throw
 * ClassCastException.
 */
package com.prirolia.util;

import com.prirolia.protocol.object.SceneMode;

import java.util.Comparator;

/**
 * 情景模式的升序排序
 */
public class ComparatorScenceMode implements Comparator {

	@Override
	public int compare(Object object, Object object2) {
		SceneMode sm = (SceneMode) object;
		SceneMode sm2 = (SceneMode) object2;
		return sm.order < sm2.order ? -1 : (sm.order > sm2.order ? 1 : 0);
	}
}
