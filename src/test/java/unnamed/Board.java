package unnamed;

import java.lang.reflect.Field;

/**
 * Reads the round's private state by reflection and lays out deterministic boards in the live
 * grid: kinds only, and the row parity of the level files (row 0 unshifted, so even rows use even
 * columns and odd rows odd ones). The launcher sits at x 120; a tap at x 120 shoots straight up
 * and, under a full row 0, lands at (9, 1) between (8, 0) and (10, 0).
 */
final class Board {
	static Object get(String name) throws Exception {
		return field(name).get(null);
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	private static Field field(String name) throws Exception {
		Field f = BubbleShooter.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int state() throws Exception {
		return ((Integer) get("gameState")).intValue();
	}

	static int intField(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static Tile[][] grid() throws Exception {
		return (Tile[][]) get("grid");
	}

	static int kind(int col, int row) throws Exception {
		return grid()[col][row].kind;
	}

	/** Empties every cell and sets the level files' parity. */
	static void clear() throws Exception {
		Tile[][] grid = grid();
		boolean[] shifted = (boolean[]) get("rowShifted");
		for (int k = 0; k < shifted.length; k++) {
			shifted[k] = (k & 1) == 1;
			for (int i = 0; i < grid.length; i++) {
				grid[i][k].kind = 0;
			}
		}
	}

	/** Fills every cell of the row with the kinds in turn. */
	static void row(int row, int... kinds) throws Exception {
		Tile[][] grid = grid();
		for (int i = row & 1, n = 0; i < grid.length - (row & 1); i += 2, n++) {
			grid[i][row].kind = (byte) kinds[n % kinds.length];
		}
	}

	/** Puts the kind at the cells given as column, row pairs. */
	static void put(int kind, int... cells) throws Exception {
		for (int i = 0; i < cells.length; i += 2) {
			grid()[cells[i]][cells[i + 1]].kind = (byte) kind;
		}
	}

	/** Loads the launcher with the kind once the last swap is over, and taps the point. */
	static void shoot(int kind, int x, int y) throws Exception {
		for (int i = 0; i < 30 && ((Boolean) get("transitioning")).booleanValue(); i++) {
			step(1);
		}
		set("currentTile", Byte.valueOf((byte) kind));
		GameDriver.tap(x, y);
	}

	/** Plays until the round is back to aiming, through the clearing and refill states. */
	static void settle() throws Exception {
		step(1);
		for (int i = 0; i < 200 && state() != 2; i++) {
			step(1);
		}
		if (state() != 2) {
			throw new AssertionError("round stuck in state " + state());
		}
	}

	/** Plays until the state is reached. */
	static void playUntil(int wanted, int limit) throws Exception {
		for (int i = 0; i < limit && state() != wanted && BaseScreen.getScreen() == 8; i++) {
			step(1);
		}
	}

	static void step(int count) {
		GameDriver.frames(count);
	}

	/**
	 * Starts a round from the main menu with lives to spend: the practice row (difficulty 1), or
	 * the play row and then the shop's play button (difficulty 2).
	 */
	static void begin(boolean shop) throws Exception {
		GameDriver.toMainMenu();
		if (BaseScreen.getScreen() != 9) {
			BaseScreen.setScreen(9);
			GameDriver.frames(1);
		}
		JewelGame.setCounter(3, 4, false);
		if (shop) {
			GameDriver.tapItem(1, 0);
			GameDriver.tapItem(1, 19);
		} else {
			GameDriver.tapItem(1, 1);
		}
	}

	/** A fresh round, dropped in and aiming. */
	static void start(boolean shop) throws Exception {
		begin(shop);
		playUntil(2, 200);
		if (state() != 2) {
			throw new AssertionError("no round: screen " + BaseScreen.getScreen() + " state " + state());
		}
	}
}
