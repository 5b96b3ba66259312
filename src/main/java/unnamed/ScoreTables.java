package unnamed;

/**
 * Rating tables. Progress grows by score / 10000 each round; its row (the first threshold above
 * it, thresholds.length past the last) picks the rating and the end-of-round bonus percentage.
 */
public final class ScoreTables {
	public static int[] thresholds = { 2, 5, 10, 16, 24, 34, 46, 60, 80, 100 };
	/** Rating per row, one entry more than thresholds. */
	public static int[] bonuses = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	/** End-of-round bonus in percent per row, one entry more than thresholds. */
	public static int[] rewards = { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55 };
	/** Per player level: the progress a level-up adds (shown as its multiplier). */
	public static int[] bonusSteps = LevelTable.multipliers;
	/** Per player level: the bonus points a level-up gives (shown as its bonus count). */
	public static int[] scoreSteps = LevelTable.bonusCounts;
}
