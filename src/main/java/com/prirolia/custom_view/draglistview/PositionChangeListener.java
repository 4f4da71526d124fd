package com.prirolia.custom_view.draglistview;

/**
 * Told by {@link DragListView} each time a dragged row moves one place, before the rows swap.
 */
public interface PositionChangeListener {
	/**
	 * start and end always differ by one.
	 */
	void OnPositionChangeListener(int start, int end);
}
