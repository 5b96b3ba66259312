package unnamed;

import javax.microedition.lcdui.Graphics;

/** One piece of an ElementRow: a sprite cell, an image or a text. */
public abstract class RowElement
{
	public int width;
	public int height;

	public abstract void draw(Graphics g, int x, int y);
}
