package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextUtil {
	public static int percent(int percent, int value) {
		return value * percent / 100;
	}

	/**
	 * Breaks text into lines no wider than width, at spaces; a word wider than width stands alone.
	 */
	public static void wrap(Vector lines, BitmapFont font, String text, int width) {
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(joined) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		if (line.length() > 0) {
			lines.addElement(line);
		}
	}

	/**
	 * Draws each line centred on the screen.
	 * @return the y below the last line
	 */
	public static int drawLines(Graphics g, Vector lines, BitmapFont font, int y) {
		return drawLinesIn(g, lines, font, y, 0, Device.getWidth());
	}

	/**
	 * Draws each line centred between x and x + width; with g null the lines are only measured.
	 * @return the y below the last line
	 */
	public static int drawLinesIn(Graphics g, Vector lines, BitmapFont font, int y, int x, int width) {
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			if (g != null) {
				font.drawString(g, line, x + (width - font.stringWidth(line) >> 1), y);
			}
			y += font.getHeight();
		}
		return y;
	}
}
