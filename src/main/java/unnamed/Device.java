package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The one canvas and its statics: screen size, key state, image drawing by id and the platform
 * links. The canvas is the nested View, as a Canvas subclass cannot have the static getWidth and
 * getHeight that the game calls. Its thread runs BaseScreen's frame about 20 times a second and
 * repaints; paint, keys and pointer events take the same lock as the frame, so lists are never
 * rebuilt under them.
 */
public final class Device {
	private static View canvas;
	private static MIDlet midlet;
	/**
	 * Action bits latched since the last clearKeys, and the bits whose keys are still down: 1 up,
	 * 2 down, 4 left, 8 right, 16 fire, 64 soft key.
	 */
	private static int keys;
	private static int held;
	private static int[] clip = new int[4];
	private static boolean running;

	/**
	 * Makes the canvas the current screen of the MIDlet.
	 */
	static void open(MIDlet owner) {
		midlet = owner;
		canvas = new View();
		Display.getDisplay(owner).setCurrent(canvas);
	}

	static void start() {
		running = true;
		new Thread(canvas).start();
	}

	static void stop() {
		running = false;
	}

	static void frame() {
		synchronized (Device.class) {
			BaseScreen.update();
		}
	}

	static final class View extends Canvas implements Runnable {
		View() {
			setFullScreenMode(true);
		}

		public void run() {
			while (running) {
				long start = System.currentTimeMillis();
				frame();
				repaint();
				serviceRepaints();
				long wait = 1000 / BaseScreen.FRAMES_PER_SECOND - (System.currentTimeMillis() - start);
				try {
					Thread.sleep(wait > 0 ? wait : 1);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		protected void paint(Graphics g) {
			synchronized (Device.class) {
				if (BaseScreen.getScreen() == 8) {
					BubbleShooter.paint(g);
				} else {
					MainMenuScreen.paintSafely(g);
				}
			}
		}

		private int actionOf(int keyCode) {
			// The soft keys have no game action; hosts report them as negative codes -6 and -7.
			if (keyCode == -6 || keyCode == -7) {
				return 64;
			}
			switch (getGameAction(keyCode)) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 16;
			default:
				return 0;
			}
		}

		protected void keyPressed(int keyCode) {
			synchronized (Device.class) {
				int action = actionOf(keyCode);
				keys |= action;
				held |= action;
			}
		}

		protected void keyReleased(int keyCode) {
			synchronized (Device.class) {
				held &= ~actionOf(keyCode);
			}
		}

		protected void pointerPressed(int x, int y) {
			pointer(1, x, y);
		}

		protected void pointerDragged(int x, int y) {
			pointer(2, x, y);
		}

		protected void pointerReleased(int x, int y) {
			pointer(3, x, y);
		}
	}

	/**
	 * Pointer types: 1 press, 2 drag, 3 release.
	 */
	private static void pointer(int type, int x, int y) {
		synchronized (Device.class) {
			Touch.set(type, y);
			if (BaseScreen.getScreen() == 8) {
				BubbleShooter.onPointerPress(x, y, type);
				BubbleShooter.onPointer(type, x, y);
			} else {
				MainMenuScreen.onPointerEvent(type, x, y);
			}
		}
	}

	public static int getWidth() {
		return canvas.getWidth();
	}

	public static int getHeight() {
		return canvas.getHeight();
	}

	public static int getKeyState() {
		return keys;
	}

	/**
	 * @return the lowest action bit of the state, so one check matches one action
	 */
	public static int getKeyAction(int state) {
		return state & -state;
	}

	public static void clearKeys() {
		keys = 0;
	}

	public static int heldKeys() {
		return held;
	}

	public static boolean isHeld(int state) {
		return state != 0;
	}

	public static boolean isLowRes() {
		return getWidth() < 240;
	}

	public static boolean isMidRes() {
		return getWidth() >= 240 && getWidth() < 360;
	}

	public static boolean isHighRes() {
		return getWidth() >= 360;
	}

	public static boolean isLandscape() {
		return getWidth() > getHeight();
	}

	/**
	 * Anchor 0 is the top left corner. Without graphics (a page being measured) nothing is drawn.
	 */
	public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
		if (g != null) {
			drawImageAt(g, Resources.getImage(id), x, y, anchor);
		}
	}

	/**
	 * Anchor 1 puts the bottom left corner at the point.
	 */
	public static void drawImageAnchored(Graphics g, int id, int x, int y, int anchor) {
		drawImage(g, id, x, y, anchor);
	}

	public static void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor == 1 ? Graphics.BOTTOM | Graphics.LEFT : Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the given Sprite transform of the whole image at the point.
	 */
	public static void drawTransformed(Graphics g, Image image, int x, int y, int transform) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws cell frame of a sheet of columns by rows cells, counted along the rows; a negative frame
	 * draws nothing.
	 */
	public static void drawSprite(Graphics g, int id, int columns, int rows, int frame, int x, int y) {
		if (g != null && frame >= 0) {
			int width = getSpriteWidth(id, columns);
			int height = getSpriteHeight(id, rows);
			g.drawRegion(Resources.getImage(id), frame % columns * width, frame / columns * height, width, height, 0, x, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public static int getSpriteWidth(int id, int columns) {
		return Resources.getImageWidth(id) / columns;
	}

	public static int getSpriteHeight(int id, int rows) {
		return Resources.getImageHeight(id) / rows;
	}

	public static int getSpriteCenterX(int id, int columns, int rows) {
		return getWidth() - getSpriteWidth(id, columns) >> 1;
	}

	public static void saveClip(Graphics g) {
		clip[0] = g.getClipX();
		clip[1] = g.getClipY();
		clip[2] = g.getClipWidth();
		clip[3] = g.getClipHeight();
	}

	public static void restoreClip(Graphics g) {
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * Asks for a repaint of the whole screen.
	 */
	public static void clearCache() {
		canvas.repaint();
	}

	public static void flash() {
		Display.getDisplay(midlet).flashBacklight(200);
	}

	public static void collectGarbage() {
		System.gc();
	}

	public static void openUrl(String url) throws ConnectionNotFoundException {
		midlet.platformRequest(url);
	}

	/**
	 * Like openUrl, for the app's own links; a link the host cannot open is ignored.
	 */
	public static void launch(String url) {
		try {
			openUrl(url);
		} catch (Exception e) {
		}
	}

	/**
	 * @return the app property URL-n
	 */
	public static String getUrl(int n) {
		return midlet.getAppProperty("URL-" + n);
	}
}
