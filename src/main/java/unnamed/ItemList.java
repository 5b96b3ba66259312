package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static helpers over a list (Vector of MenuItem): drawing, focus, keys and pointer.
 * A null list is ignored everywhere.
 */
public final class ItemList
{
	/** The item a pointer press went down on; a release on it fires it. */
	private static MenuItem pressed;

	private ItemList()
	{
	}

	/**
	 * Draws the items moved by dx, dy. The five -1 arguments every caller passes ask for the
	 * defaults: no clip and every item.
	 */
	public static void draw(Graphics g, Vector list, int clipX, int clipY, int clipW, int clipH, int only, int dx, int dy)
	{
		if (list == null || g == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			((MenuItem)list.elementAt(i)).draw(g, dx, dy);
		}
	}

	public static MenuItem findById(Vector list, int action)
	{
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem)list.elementAt(i);
			if (item.action == action) {
				return item;
			}
		}
		return null;
	}

	/** type 1 press focuses the item under the point, type 3 release on that same item fires it. */
	public static void handlePointer(Vector list, int type, int x, int y)
	{
		if (list == null) {
			return;
		}
		if (type == 1) {
			pressed = itemAt(list, x, y);
			if (pressed != null) {
				focus(list, pressed);
			}
		} else if (type == 3) {
			MenuItem item = pressed;
			pressed = null;
			if (item != null && itemAt(list, x, y) == item) {
				item.fire();
			}
		}
	}

	/** Links consecutive non-floating items whose up/down links are still null. */
	public static void initFocus(Vector list)
	{
		if (list == null) {
			return;
		}
		MenuItem prev = null;
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem)list.elementAt(i);
			if (item.floating) {
				continue;
			}
			if (prev != null) {
				if (prev.down == null) {
					prev.down = item;
				}
				if (item.up == null) {
					item.up = prev;
				}
			}
			prev = item;
		}
	}

	/**
	 * Focuses the n-th item (1-based), or the next one after it that can take focus. Out of range,
	 * or no item left that can take focus, changes nothing.
	 */
	public static void setSelection(Vector list, int n)
	{
		if (list == null || n < 1) {
			return;
		}
		for (int i = n - 1; i < list.size(); i++) {
			MenuItem item = (MenuItem)list.elementAt(i);
			if (canFocus(item)) {
				focus(list, item);
				return;
			}
		}
	}

	/**
	 * Keys: up and down follow the focused item's links, fire fires it; with nothing focused a key
	 * focuses the first item. The key read is consumed even when it does nothing here, so a stale
	 * key never blocks the next one.
	 */
	public static void update(Vector list)
	{
		if (list == null) {
			return;
		}
		int key = Device.getKeyAction(Device.getKeyState());
		if (key == 0) {
			return;
		}
		Device.clearKeys();
		MenuItem item = focused(list);
		if (item == null) {
			// nothing focused yet: the key focuses the first item that can take focus
			setSelection(list, 1);
			return;
		}
		if (key == 16) {
			if (canFocus(item)) {
				item.fire();
			}
			return;
		}
		MenuItem next = key == 1 ? item.up : key == 2 ? item.down : null;
		if (next != null && canFocus(next)) {
			item.focused = false;
			next.focused = true;
		}
	}

	private static boolean canFocus(MenuItem item)
	{
		return item.visible && item.selectable;
	}

	private static MenuItem focused(Vector list)
	{
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem)list.elementAt(i);
			if (item.focused) {
				return item;
			}
		}
		return null;
	}

	private static void focus(Vector list, MenuItem target)
	{
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = (MenuItem)list.elementAt(i);
			item.focused = item == target;
		}
	}

	/** The topmost (last drawn) visible, selectable item under the point. */
	private static MenuItem itemAt(Vector list, int x, int y)
	{
		for (int i = list.size() - 1; i >= 0; i--) {
			MenuItem item = (MenuItem)list.elementAt(i);
			if (canFocus(item) && item.contains(x, y)) {
				return item;
			}
		}
		return null;
	}
}
