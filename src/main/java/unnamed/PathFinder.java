package unnamed;

/**
 * Straight-line points between two points, one pixel per step (Bresenham). With bounds set the
 * line runs on past its target until it meets one of them, and flags() tells which.
 */
public final class PathFinder {
	/** Bits of flags(): the bound that ended the last bounded line. */
	private static final int TOP = 1;
	static final int LEFT = 2;
	static final int RIGHT = 4;
	private static final int BOTTOM = 8;

	private int left;
	private int top;
	private int right;
	private int bottom;
	private int flags;

	/**
	 * All 0 turns the bounds off: lines then end at their target.
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Starts a new line. The wall the last bounded line met stays in flags() until the next
	 * bounded line.
	 */
	public void reset() {
	}

	public int flags() {
		return flags;
	}

	/**
	 * @param countOnly true to only count the points; xs and ys may then be null
	 * @return the number of points, at least 1 (the start)
	 */
	public int findPath(boolean countOnly, int[] xs, int[] ys, int x0, int y0, int x1, int y1) {
		boolean bounded = left != 0 || top != 0 || right != 0 || bottom != 0;
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		int err = dx - dy;
		int x = x0;
		int y = y0;
		int count = 0;
		if (bounded) {
			flags = 0;
		}
		while (true) {
			if (!countOnly && xs != null && count < xs.length) {
				xs[count] = x;
				ys[count] = y;
			}
			count++;
			if (bounded) {
				int wall = 0;
				if (x <= left) {
					wall |= LEFT;
				}
				if (x >= right) {
					wall |= RIGHT;
				}
				if (y <= top) {
					wall |= TOP;
				}
				if (y >= bottom) {
					wall |= BOTTOM;
				}
				// Without a direction the line can never reach a bound.
				if (wall != 0 || (dx == 0 && dy == 0)) {
					flags = wall;
					break;
				}
			} else if (x == x1 && y == y1) {
				break;
			}
			int e2 = err << 1;
			if (e2 > -dy) {
				err -= dy;
				x += sx;
			}
			if (e2 < dx) {
				err += dx;
				y += sy;
			}
		}
		return count;
	}
}
