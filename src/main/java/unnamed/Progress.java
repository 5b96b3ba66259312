package unnamed;

/**
 * The player's lasting record, saved by JewelGame: stats and the player level.
 */
public final class Progress {
	public static final int ROUNDS = 0;
	public static final int TOTAL_SCORE = 1;
	public static final int BEST_SCORE = 2;
	public static final int EXPERIENCE = 3;
	public static final int SECONDS = 4;

	/** Rounds played, total score, best score, experience, seconds played. */
	public static int[] stats = new int[5];
	private static int playerLevel;

	public static int getExperience() {
		return stats[EXPERIENCE];
	}

	public static int getPlayerLevel() {
		return playerLevel;
	}

	public static void setPlayerLevel(int level) {
		playerLevel = level;
	}

	public static void reset() {
		for (int i = 0; i < stats.length; i++) {
			stats[i] = 0;
		}
		playerLevel = 0;
	}

	/**
	 * The player level follows the game level, whatever was saved.
	 */
	public static void init() {
		playerLevel = JewelGame.getLevel();
	}
}
