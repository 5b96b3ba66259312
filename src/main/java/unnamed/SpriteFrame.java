package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a sprite sheet, as a menu item shows it.
 * mode 1 = plain icon cell, mode 2 = button cell (focus shows the next cell);
 * align 0 = row content at the left, 2 = centred.
 */
public class SpriteFrame
{
	public int index;
	public int rows = 1;
	public int columns = 1;
	public int mode = 1;
	public int align;

	final int imageId;

	public SpriteFrame(int imageId)
	{
		this.imageId = imageId;
	}

	int getWidth()
	{
		return Device.getSpriteWidth(imageId, columns);
	}

	int getHeight()
	{
		return Device.getSpriteHeight(imageId, rows);
	}

	/** Draws the given cell; -1 draws nothing. */
	void draw(Graphics g, int cell, int x, int y)
	{
		if (cell < 0) {
			return;
		}
		Device.drawSprite(g, imageId, columns, rows, cell, x, y);
	}
}
