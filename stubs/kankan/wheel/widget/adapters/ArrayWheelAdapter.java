package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the items adapter of the kankan wheel picker library, which no registry serves:
 * the items of a wheel, taken from an array.
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// Out of range gives "" here, unlike the library's null.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : "";
	}
}
