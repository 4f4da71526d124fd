/*
 * Orders SceneMode objects ascending by their order field, returning -1, 1 or 0; both arguments
 * are cast, so any other type throws ClassCastException.
 */
package com.brasavik.util;

import com.prirolia.protocol.object.SceneMode;

import java.util.Comparator;

public class ComparatorScenceMode implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		SceneMode book1 = (SceneMode) o1;
		SceneMode book2 = (SceneMode) o2;
		if (book1.order < book2.order) {
			return -1;
		} else if (book1.order > book2.order) {
			return 1;
		} else {
			return 0;
		}
	}
}
