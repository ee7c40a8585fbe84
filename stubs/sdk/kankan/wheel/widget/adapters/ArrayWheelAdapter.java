// Stand-in for the android-wheel widget library: an adapter that shows the items of an array on a WheelView.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index out of range throws here, where the library's adapter returns null.
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
