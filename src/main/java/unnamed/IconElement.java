/*
 * Draws one image as a row element, with the image's own width and height, so ElementRow can place
 * it and centre it vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A whole image. */
public class IconElement extends RowElement
{
	private final int imageId;

	public IconElement(int imageId)
	{
		this.imageId = imageId;
		width = Resources.getImageWidth(imageId);
		height = Resources.getImageHeight(imageId);
	}

	public void draw(Graphics g, int x, int y)
	{
		Device.drawImage(g, imageId, x, y, 0);
	}
}
