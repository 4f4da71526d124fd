package com.prirolia.custom_view.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The scene or favourites list that is reordered by dragging while unlocked: the row pressed
 * follows the finger one place at a time, each step reported to the listener and then swapped in
 * the adapter.
 */
public class DragListView extends ListView {

	/** What the list asks of its adapter while a row is dragged. */
	public interface DragAdapter {
		void showDropItem(boolean showItem);
		void setInvisiblePosition(int position);
		void exchange(int startPosition, int endPosition);
		void notifyDataSetChanged();
	}

	private DragAdapter adapter;
	private PositionChangeListener listener;
	private boolean lock = true;
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement DragAdapter or this cast throws.
		this.adapter = (DragAdapter) adapter;
	}

	public void setPositionChangeListener(PositionChangeListener listener) {
		this.listener = listener;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lock || adapter == null)
			return super.onTouchEvent(ev);
		// INVALID_POSITION when the finger is over no row.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragPosition = position;
			if (dragPosition != INVALID_POSITION) {
				adapter.showDropItem(false);
				adapter.setInvisiblePosition(dragPosition);
				adapter.notifyDataSetChanged();
			}
			// While unlocked every touch is consumed, so the list neither scrolls nor clicks.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
				int step = position > dragPosition ? 1 : -1;
				// Walks one place at a time, so a fast finger that skips rows still produces
				// adjacent swaps, each reported before it is made.
				for (; dragPosition != position; dragPosition += step) {
					if (listener != null)
						listener.OnPositionChangeListener(dragPosition, dragPosition + step);
					adapter.exchange(dragPosition, dragPosition + step);
				}
				// The hidden row follows the dragged item to its new place.
				adapter.setInvisiblePosition(dragPosition);
				adapter.notifyDataSetChanged();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel ends the drag and shows every row again.
			dragPosition = INVALID_POSITION;
			adapter.showDropItem(true);
			adapter.setInvisiblePosition(INVALID_POSITION);
			adapter.notifyDataSetChanged();
			return true;
		default:
			return true;
		}
	}
}
