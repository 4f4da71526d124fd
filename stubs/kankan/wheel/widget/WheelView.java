package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Stand-in for the kankan wheel picker library, which no registry serves: a small working wheel.
 * It shows the visible items around the current one, the current one in the middle; a swipe up
 * or down moves to the next or previous item, wrapping round when the wheel is cyclic.
 */
public class WheelView extends TextView {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private float downY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		refresh();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		refresh();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		refresh();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects an item; out of range it wraps on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (!cyclic)
				return;
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			refresh();
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			int step = getLineHeight() == 0 ? 0 : (int) (dy / getLineHeight());
			setCurrentItem(currentItem - step);
		}
		return true;
	}

	private void refresh() {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		StringBuilder text = new StringBuilder();
		for (int i = -(visibleItems / 2); i <= visibleItems / 2 && count > 0; i++) {
			int index = currentItem + i;
			if (cyclic)
				index = ((index % count) + count) % count;
			if (text.length() > 0 || i > -(visibleItems / 2))
				text.append('\n');
			text.append(index >= 0 && index < count ? adapter.getItemText(index) : "");
		}
		setText(text);
	}
}
