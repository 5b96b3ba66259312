package unnamed;

/**
 * A round's bookkeeping: openSession at its start, closeSession when it is released puts its
 * score, time and experience into Progress and saves.
 */
public final class SessionManager {
	private static boolean open;
	private static long startTime;

	public static void openSession() {
		open = true;
		startTime = System.currentTimeMillis();
	}

	public static void closeSession() {
		if (!open) {
			return;
		}
		open = false;
		int score = BubbleShooter.getScore();
		int[] stats = Progress.stats;
		stats[Progress.ROUNDS]++;
		stats[Progress.TOTAL_SCORE] += score;
		if (score > stats[Progress.BEST_SCORE]) {
			stats[Progress.BEST_SCORE] = score;
		}
		// A round left at once brings no experience.
		if (score > 0) {
			stats[Progress.EXPERIENCE] += score / 100 + 10;
		}
		stats[Progress.SECONDS] += (int)((System.currentTimeMillis() - startTime) / 1000);
		Progress.setPlayerLevel(JewelGame.getLevel());
		JewelGame.save();
	}
}
