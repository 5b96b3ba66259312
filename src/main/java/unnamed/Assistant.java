package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The assistant mode: nextHint switches it on for a while, during which matches grow by a ring
 * of neighbours. A bar across the top shows the time left and blinks when it runs low.
 */
public final class Assistant {
	/** Frames the mode lasts. */
	private static final int DURATION = 300;
	/** Frames left below which the bar blinks. */
	private static final int LOW_TIME = 60;
	private static final int BAR_HEIGHT = 4;

	private static boolean active;
	private static int timeLeft;
	private static int phase;

	/**
	 * Round start: off, and the blink from the start.
	 */
	public static void init() {
		reset();
		phase = 0;
	}

	public static void reset() {
		active = false;
		timeLeft = 0;
	}

	public static boolean isActive() {
		return active;
	}

	/**
	 * Switches the mode on, or gives it its full time again.
	 */
	public static void nextHint() {
		active = true;
		timeLeft = DURATION;
	}

	/**
	 * One frame of time.
	 */
	public static void tick() {
		if (active) {
			timeLeft--;
			if (timeLeft <= 0) {
				reset();
			}
		}
	}

	/**
	 * One frame of play: the bar's blink phase.
	 */
	public static void update() {
		if (active) {
			phase = (phase + 1) & 7;
		} else {
			phase = 0;
		}
	}

	public static void paint(Graphics g) {
		if (active) {
			int width = Device.getWidth() * timeLeft / DURATION;
			// Low on time, the bar blinks for half of every 8 frames.
			if (timeLeft < LOW_TIME && phase >= 4) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0x40e0ff);
			}
			g.fillRect(0, 0, width, BAR_HEIGHT);
		}
	}
}
