package unnamed;

import java.util.Random;

public final class RandomUtil {
	private static final Random random = new Random();

	/**
	 * @return a value from min up to, but not including, max
	 */
	public static int random(int min, int max) {
		return min + random.nextInt(max - min);
	}

	/**
	 * Sorts highest first, as the score list is kept.
	 */
	public static void sortInts(int[] values) {
		for (int i = 1; i < values.length; i++) {
			int value = values[i];
			int k = i - 1;
			for (; k >= 0 && values[k] < value; k--) {
				values[k + 1] = values[k];
			}
			values[k + 1] = value;
		}
	}
}
