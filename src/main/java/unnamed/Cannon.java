package unnamed;

/**
 * Moves the round's banners: slides y to its target with a growing step, counts the frames it
 * has been shown, and holds the end-of-round fire for a moment.
 */
public final class Cannon {
	/** update() calls for which a new position counts as visible. */
	private static final int VISIBLE_FRAMES = 30;
	/** Clock ticks a fire takes; the clock, since nothing updates the cannon while it fires. */
	private static final int FIRE_TICKS = 1;

	public boolean fired;
	private int y;
	private int targetY;
	private int step = 1;
	private int accel;
	private int speed;
	private int frames;
	private int firedAt;

	public void setPosition(int y, int targetY) {
		this.y = y;
		this.targetY = targetY;
		speed = step;
		frames = 0;
	}

	/**
	 * @param step pixels of the first move
	 * @param accel pixels added to the step after each move
	 */
	public void setSpeed(int step, int accel) {
		this.step = step;
		this.accel = accel;
		speed = step;
	}

	public void update() {
		frames++;
		if (y < targetY) {
			y += speed;
			if (y > targetY) {
				y = targetY;
			}
		} else if (y > targetY) {
			y -= speed;
			if (y < targetY) {
				y = targetY;
			}
		}
		if (y != targetY) {
			speed += accel;
		}
	}

	public int getY() {
		return y;
	}

	public boolean isVisible() {
		return frames < VISIBLE_FRAMES;
	}

	public void setFired(boolean fired) {
		this.fired = fired;
		if (fired) {
			firedAt = BaseScreen.getClockTick();
		}
	}

	/**
	 * @return true once y is at the target and any fire has run its time
	 */
	public boolean isReady() {
		if (y != targetY) {
			return false;
		}
		return !fired || BaseScreen.getClockTick() - firedAt >= FIRE_TICKS;
	}
}
