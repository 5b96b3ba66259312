package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's fonts, drawn with the host's lcdui fonts: 0 bold, 1 large, 2 small, and the static
 * number font used for scores and counters.
 */
public final class BitmapFont {
	private static final BitmapFont[] fonts = new BitmapFont[3];
	private static Font numberFont;

	private final Font font;
	private final int color;
	/**
	 * Gap the layouts keep between blocks of this font's text.
	 */
	public int spacing;

	private BitmapFont(int style, int size, int color) {
		font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		this.color = color;
		spacing = font.getHeight() >> 2;
	}

	public static BitmapFont get(int id) {
		if (fonts[id] == null) {
			switch (id) {
			case 0:
				fonts[id] = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xffffff);
				break;
			case 1:
				fonts[id] = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_LARGE, 0xffe080);
				break;
			default:
				fonts[id] = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffffff);
				break;
			}
		}
		return fonts[id];
	}

	public void drawString(Graphics g, String text, int x, int y) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int centerX(String text) {
		return Device.getWidth() - stringWidth(text) >> 1;
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public int getHeight() {
		return font.getHeight();
	}

	private static Font numbers() {
		if (numberFont == null) {
			numberFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
		}
		return numberFont;
	}

	public static void drawNumber(Graphics g, String text, int x, int y) {
		g.setFont(numbers());
		g.setColor(0xffd000);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static int getNumberHeight() {
		return numbers().getHeight();
	}

	/**
	 * @return the width of one digit
	 */
	public static int getNumberWidth() {
		return numbers().charWidth('0');
	}

	public static int getStringWidth(String text) {
		return numbers().stringWidth(text);
	}

	/**
	 * @return the gap kept between a number and the text beside it
	 */
	public static int getGap() {
		return getNumberWidth() >> 1;
	}

	public static int numberCenterX(String text) {
		return Device.getWidth() - getStringWidth(text) >> 1;
	}
}
