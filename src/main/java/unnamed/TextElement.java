/*
 * Holds a fixed text and font as a row element. Each constructor resolves a text id through
 * Resources and a font id through BitmapFont, then ends here in the String-and-font constructor,
 * which measures the size once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A text in one of the fonts (font 0 when none is given). */
public class TextElement extends RowElement
{
	private final String text;
	private final BitmapFont font;

	public TextElement(String text, BitmapFont font)
	{
		// Null text becomes empty, so measuring and drawing still get a string.
		this.text = text == null ? "" : text;
		this.font = font;
		width = font.stringWidth(this.text);
		height = font.getHeight();
	}

	public TextElement(int textId, BitmapFont font)
	{
		this(Resources.getText(textId), font);
	}

	public TextElement(String text)
	{
		this(text, BitmapFont.get(0));
	}

	public TextElement(int textId, int fontId)
	{
		this(Resources.getText(textId), BitmapFont.get(fontId));
	}

	public TextElement(String text, int fontId)
	{
		this(text, BitmapFont.get(fontId));
	}

	public void draw(Graphics g, int x, int y)
	{
		font.drawString(g, text, x, y);
	}
}
