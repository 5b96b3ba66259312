package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One board cell. Kinds: 0 empty, 1 star, 2-6 colours, 7-11 multipliers, 12-16 colour bombs,
 * 17 wildcard, 18 bomb, 19 piercer. Image 3 is the sheet, one row per kind.
 */
public final class Tile {
	/** Frames a fade runs, at step 1. */
	private static final int FADE_FRAMES = 8;
	/** Colours of the fade looks 1..6 (index 0 unused). */
	private static final int[] FADE_COLORS = { 0xffffff, 0xe03030, 0x30c040, 0x3060e0, 0xf0d020, 0xb040d0, 0xffffff };

	public byte kind;
	public int x;
	public int y;
	public int col;
	public int row;
	public BitmapFont font;
	public boolean marked;
	public boolean anchored;
	/** Paint frames to wait before the fade starts. */
	public int delay;
	public Tile upLeft;
	public Tile upRight;
	public Tile left2;
	public Tile right2;
	public Tile downLeft;
	public Tile downRight;

	private int fade;
	private int fadeStep;
	private int fadeFrame = FADE_FRAMES;
	/** Kind the tile had when its fade started; the caller empties the cell right after. */
	private byte fadeKind;
	private String scoreText;
	private int scoreFrames;
	private int scoreTotal;

	public static int getWidth() {
		return Device.getSpriteWidth(3, 1);
	}

	public static int getHeight() {
		return Device.getSpriteHeight(3, 20);
	}

	/**
	 * The sprites fill their cell exactly, so the centring offsets of the callers come out 0.
	 */
	public static int getSpriteWidth() {
		return Device.getSpriteWidth(3, 1);
	}

	public static int getSpriteHeight() {
		return Device.getSpriteHeight(3, 20);
	}

	/**
	 * Every kind but the empty cell has a sprite.
	 */
	public static boolean isVisibleKind(byte kind) {
		return kind >= 1 && kind <= 19;
	}

	public static void drawKind(Graphics g, byte kind, int x, int y) {
		if (isVisibleKind(kind)) {
			Device.drawSprite(g, 3, 1, 20, kind, x, y);
		}
	}

	/**
	 * True for the kinds a shot passes through (0 empty, 1 star): the caller's path test takes a
	 * cell as blocked when its kind is on the board and this is false.
	 */
	public static boolean isPassable(byte kind) {
		return kind == 0 || kind == 1;
	}

	/**
	 * Colour bombs 12..16 stand for the colours 2..6; other kinds are their own.
	 */
	public static byte kindOf(byte kind) {
		if (kind >= 12 && kind <= 16) {
			return (byte)(kind - 10);
		}
		return kind;
	}

	public static TargetCell toTarget(Tile tile) {
		TargetCell cell = new TargetCell();
		cell.tile = tile;
		cell.kind = tile.kind;
		cell.col = tile.col;
		cell.row = tile.row;
		return cell;
	}

	public static String formatScore(int value) {
		return "" + value;
	}

	public boolean isEmpty() {
		return kind == 0;
	}

	public boolean isBomb() {
		return kind == 18;
	}

	public boolean isColorBomb() {
		return kind >= 12 && kind <= 16;
	}

	public boolean isWildcard() {
		return kind == 17;
	}

	public boolean isPiercer() {
		return kind == 19;
	}

	public boolean isMultiplier() {
		return kind >= 7 && kind <= 11;
	}

	// A link counts only when it leads to an occupied cell.
	public boolean hasUpLeft() {
		return upLeft != null && !upLeft.isEmpty();
	}

	public boolean hasUpRight() {
		return upRight != null && !upRight.isEmpty();
	}

	public boolean hasLeft2() {
		return left2 != null && !left2.isEmpty();
	}

	public boolean hasRight2() {
		return right2 != null && !right2.isEmpty();
	}

	public boolean hasDownLeft() {
		return downLeft != null && !downLeft.isEmpty();
	}

	public boolean hasDownRight() {
		return downRight != null && !downRight.isEmpty();
	}

	public void attach() {
		anchored = true;
	}

	public void reset() {
		upLeft = null;
		upRight = null;
		left2 = null;
		right2 = null;
		downLeft = null;
		downRight = null;
		anchored = false;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g) {
		drawAt(g, x, y);
	}

	public void drawAt(Graphics g, int x, int y) {
		drawKind(g, kind, x, y);
		drawScore(g, x, y);
	}

	/**
	 * Draws the fade: the old sprite clipped to a shrinking box, inside a ring of the fade's
	 * colour that widens as the frames run.
	 */
	public void drawFading(Graphics g) {
		if (!isAnimationDone()) {
			int w = getWidth();
			int h = getHeight();
			int left = FADE_FRAMES - fadeFrame;
			int cw = w * left / FADE_FRAMES;
			int ch = h * left / FADE_FRAMES;
			int cx = x + (w - cw >> 1);
			int cy = y + (h - ch >> 1);
			Device.saveClip(g);
			g.clipRect(cx, cy, cw, ch);
			drawKind(g, fadeKind, x, y);
			Device.restoreClip(g);

			g.setColor(FADE_COLORS[fade]);
			int grow = fadeFrame * (w >> 2) / FADE_FRAMES;
			g.drawArc(x - grow, y - grow, w + (grow << 1) - 1, h + (grow << 1) - 1, 0, 360);
		}
		drawScore(g, x, y);
	}

	/**
	 * @param fade the look: 1..5 one colour each (the caller picks one per tile colour), 6 white
	 * @param step frames advanced per advanceAnim call
	 */
	public void startAnim(int fade, int step) {
		if (fade < 1 || fade >= FADE_COLORS.length) {
			fade = FADE_COLORS.length - 1;
		}
		this.fade = fade;
		fadeStep = step < 1 ? 1 : step;
		fadeFrame = 0;
		fadeKind = kind;
	}

	/**
	 * Counts the delay down first, then runs the fade.
	 */
	public void advanceAnim() {
		if (delay > 0) {
			delay--;
		} else if (fadeFrame < FADE_FRAMES) {
			fadeFrame += fadeStep;
			if (fadeFrame > FADE_FRAMES) {
				fadeFrame = FADE_FRAMES;
			}
		}
	}

	/**
	 * A tile whose fade never started counts as done.
	 */
	public boolean isAnimationDone() {
		return fadeFrame >= FADE_FRAMES;
	}

	public void showScore(int value, int frames) {
		scoreText = "+" + formatScore(value);
		scoreFrames = frames;
		scoreTotal = frames;
	}

	/**
	 * The score sign rises by a tile height over its frames; one frame passes per draw.
	 */
	private void drawScore(Graphics g, int x, int y) {
		if (scoreFrames > 0 && scoreText != null) {
			if (font != null) {
				int rise = getHeight() * (scoreTotal - scoreFrames) / scoreTotal;
				font.drawString(g, scoreText, x + (getWidth() - font.stringWidth(scoreText) >> 1),
						y + (getHeight() - font.getHeight() >> 1) - rise);
			}
			scoreFrames--;
			if (scoreFrames == 0) {
				scoreText = null;
			}
		}
	}
}
