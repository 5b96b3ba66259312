package unnamed;

/**
 * Whole-degree angles without atan (CLDC has none): a search over a table of tangents.
 */
public final class Geometry {
	/** tan(d) * 65536 for d = 0..45 degrees. */
	private static int[] tangents;

	/**
	 * @param dx launcher x minus pointer x
	 * @param dy pointer y minus launcher y
	 * @return 0..359 degrees clockwise from straight up (pointer above the launcher is 0)
	 */
	public static int angle(int dx, int dy) {
		// Screen-right and screen-up parts of the aim.
		int right = -dx;
		int up = -dy;
		if (right == 0 && up == 0) {
			return 0;
		}
		int a = Math.abs(right);
		int b = Math.abs(up);
		// Degrees off the vertical axis, 0..90.
		int t = a <= b ? atan(a, b) : 90 - atan(b, a);
		int angle;
		if (right >= 0) {
			angle = up >= 0 ? t : 180 - t;
		} else {
			angle = up >= 0 ? 360 - t : 180 + t;
		}
		return angle % 360;
	}

	/**
	 * @return atan(a / b) in whole degrees, for 0 <= a <= b, b > 0
	 */
	private static int atan(int a, int b) {
		if (tangents == null) {
			tangents = new int[46];
			for (int d = 0; d <= 45; d++) {
				tangents[d] = (int)(Math.tan(Math.toRadians(d)) * 65536 + 0.5);
			}
		}
		long ratio = ((long)a << 16);
		int d = 0;
		// The last degree whose tangent does not pass the ratio, then the nearer of it and the next.
		while (d < 45 && (long)tangents[d + 1] * b <= ratio) {
			d++;
		}
		if (d < 45) {
			long below = ratio - (long)tangents[d] * b;
			long above = (long)tangents[d + 1] * b - ratio;
			if (above < below) {
				d++;
			}
		}
		return d;
	}
}
