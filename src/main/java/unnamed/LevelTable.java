package unnamed;

/**
 * Player levels. A level is passed when the experience is above its threshold; the level-up
 * screen shows the bonus points and the progress multiplier the new level brings.
 */
public final class LevelTable {
	public static int[] thresholds = { 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500, 6600, 8000 };
	public static int[] bonusCounts = { 5, 10, 10, 15, 15, 20, 20, 25, 25, 30, 30, 40 };
	public static int[] multipliers = { 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5 };
}
