/*
 * Fixes one cell of a sprite sheet as a row element; draw hands Device the image, the sheet's
 * column and row counts and that cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** One cell of a sprite sheet. */
public class SpriteElement extends RowElement
{
	private final int imageId;
	private final int frame;
	private final int columns;
	private final int rows;

	public SpriteElement(int imageId, int frame, int columns, int rows)
	{
		this.imageId = imageId;
		this.frame = frame;
		this.columns = columns;
		this.rows = rows;
		// The size is measured once here, so callers can read width and height before any draw.
		width = Device.getSpriteWidth(imageId, columns);
		height = Device.getSpriteHeight(imageId, rows);
	}

	public void draw(Graphics g, int x, int y)
	{
		Device.drawSprite(g, imageId, columns, rows, frame, x, y);
	}
}
