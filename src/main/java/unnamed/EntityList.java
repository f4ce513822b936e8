/*
 * A growable list: add extends the array by a fixed increment when it is full, and removeAt shifts
 * later items left so their order is kept.
 */
package unnamed;

/**
 * A growing array of entities, like a Vector whose size is a public field.
 */
public final class EntityList {
	public int size;
	private Object[] items;
	private int increment;

	public EntityList(int capacity, int increment) {
		this.items = new Object[capacity];
		this.increment = increment;
	}

	public final void add(Object item) {
		if (size == items.length) {
			// With capacity 4 and increment 4, the fifth add copies into an array of 8.
			Object[] grown = new Object[size + increment];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = item;
	}

	public final Object elementAt(int index) {
		return items[index];
	}

	public final void removeAt(int index) {
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		// The emptied last slot is nulled so the array holds no stale reference.
		items[--size] = null;
	}

	public final void clear() {
		while (size > 0)
			items[--size] = null;
	}
}
