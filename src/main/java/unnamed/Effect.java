package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A floating score text over the board: it rises from a tile (or the screen centre) and goes
 * after some frames. Slot 2 gets no score and shows the size of a big group instead.
 */
public final class Effect {
	private static final int FRAMES = 20;
	/** Smallest group that slot 2 shows. */
	private static final int BIG_GROUP = 5;

	public BitmapFont font;
	private String text;
	private int x;
	private int y;
	private int frames;
	private int total;

	/**
	 * @param slot the caller's slot (2 is the group-size one)
	 * @param score points to show; 0 shows the group size in slot 2, nothing elsewhere
	 * @param factor shown as "score x factor" when above 1
	 * @param groupSize the number of tiles in the group: bigger groups stay longer
	 * @param tile where the text starts, or null for the screen centre
	 */
	public void play(int slot, int score, int factor, int groupSize, Tile tile) {
		if (score > 0) {
			text = factor > 1 ? "+" + score + " x" + factor : "+" + score;
		} else if (slot == 2 && groupSize >= BIG_GROUP) {
			text = groupSize + "!";
		} else {
			return;
		}
		if (tile != null) {
			x = tile.x + (Tile.getWidth() >> 1);
			y = tile.y;
		} else {
			x = Device.getWidth() >> 1;
			y = Device.getHeight() >> 2;
		}
		total = FRAMES + (groupSize > 0 ? groupSize : 0);
		frames = total;
	}

	public void draw(Graphics g) {
		if (frames > 0 && text != null && font != null) {
			int width = font.stringWidth(text);
			int left = x - (width >> 1);
			// Keep the text on the screen.
			if (left < 0) {
				left = 0;
			}
			if (left + width > Device.getWidth()) {
				left = Device.getWidth() - width;
			}
			int rise = (total - frames) * 2;
			int top = y - rise;
			if (top < 0) {
				top = 0;
			}
			font.drawString(g, text, left, top);
			frames--;
		}
	}
}
