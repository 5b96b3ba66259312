package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A line of elements drawn left to right, each centred vertically in the row's height.
 */
public class ElementRow
{
	public int width;
	public int height;

	private final Vector elements = new Vector();

	public void add(RowElement element)
	{
		elements.addElement(element);
		width += element.width;
		if (element.height > height) {
			height = element.height;
		}
	}

	/** Adds every element of the array; null entries are skipped. */
	public static void addAll(ElementRow row, RowElement[] items)
	{
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				row.add(items[i]);
			}
		}
	}

	/** Drops the array's references once the row is drawn. */
	public static void release(RowElement[] items)
	{
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
	}

	public void draw(Graphics g, int x, int y)
	{
		for (int i = 0; i < elements.size(); i++) {
			RowElement e = (RowElement)elements.elementAt(i);
			e.draw(g, x, y + (height - e.height >> 1));
			x += e.width;
		}
	}

	/** The x that centres the row on the screen. */
	public int centerX()
	{
		return Device.getWidth() - width >> 1;
	}
}
