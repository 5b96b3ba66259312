package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The board's rules, each on a board laid out for it in a live round: the specials, the flood
 * fill through wildcards and multipliers, falling tiles, the wall bounce and the rating table's
 * last row. A tap at (120, 100) under a full row 0 lands the shot at (9, 1).
 */
public class BoardRulesTest {
	@Test
	public void bombClearsItselfAndItsSixNeighbours() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 2);
		Board.put(18, 9, 1);
		Board.put(4, 7, 1);
		Board.put(5, 11, 1);
		Board.put(3, 8, 2);
		// Just right of the middle the shot passes (8, 2), meets the bomb and lands at (10, 2),
		// its sixth neighbour; nothing matches the 6.
		Board.shoot(6, 127, 45);
		Board.playUntil(6, 30);
		int[] cleared = { 9, 1, 8, 0, 10, 0, 7, 1, 11, 1, 8, 2, 10, 2 };
		for (int i = 0; i < cleared.length; i += 2) {
			assertEquals("cell " + cleared[i] + "," + cleared[i + 1], 0, Board.kind(cleared[i], cleared[i + 1]));
		}
		assertEquals(2, Board.kind(6, 0));
		assertEquals(2, Board.kind(12, 0));
		assertEquals("7 tiles at 10 + 50 + 2 * 25", 7 * 110, BubbleShooter.getScore());
	}

	@Test
	public void colourBombClearsEveryTileOfItsColour() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 2);
		Board.put(3, 0, 0, 18, 0, 3, 1, 15, 1);
		Board.shoot(13, 120, 100);
		Board.playUntil(6, 30);
		int[] cleared = { 9, 1, 0, 0, 18, 0, 3, 1, 15, 1 };
		for (int i = 0; i < cleared.length; i += 2) {
			assertEquals("cell " + cleared[i] + "," + cleared[i + 1], 0, Board.kind(cleared[i], cleared[i + 1]));
		}
		for (int col = 2; col <= 16; col += 2) {
			assertEquals("other colours stay", 2, Board.kind(col, 0));
		}
		assertEquals("5 tiles at 10 + 50", 5 * 60, BubbleShooter.getScore());
	}

	@Test
	public void multiplierShotMultipliesThePoints() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 5, 6);
		Board.put(3, 7, 1, 11, 1);
		Board.shoot(9, 120, 100);
		Board.settle();
		assertEquals("3 tiles at 10, times 4", 3 * 10 * 4, BubbleShooter.getScore());
	}

	@Test
	public void wildcardShotMatchesTheFirstColourThatMakesThree() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 5, 6);
		Board.put(4, 7, 1, 5, 1);
		Board.put(6, 11, 1);
		// Both the 4s on the left and the 6s at (10, 0) and (11, 1) would make three: 4 comes first.
		Board.shoot(17, 120, 100);
		Board.playUntil(6, 30);
		assertEquals(0, Board.kind(9, 1));
		assertEquals(0, Board.kind(7, 1));
		assertEquals(0, Board.kind(5, 1));
		assertEquals(6, Board.kind(11, 1));
		assertEquals(6, Board.kind(10, 0));
		assertEquals(30, BubbleShooter.getScore());
	}

	@Test
	public void floodFillRunsThroughWildcardsAndMultipliers() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 5, 6);
		// From the landing cell: left to a wildcard, down-left to a 3, left to a multiplier,
		// down-left to a 3. A 4 beside the shot and a 3 apart from the chain stay.
		Board.put(17, 7, 1);
		Board.put(3, 6, 2, 3, 3, 15, 1);
		Board.put(10, 4, 2);
		Board.put(4, 11, 1);
		Board.shoot(3, 120, 100);
		Board.playUntil(6, 30);
		byte[][] marks = (byte[][]) Board.get("gridState");
		int[] chain = { 9, 1, 7, 1, 6, 2, 4, 2, 3, 3 };
		for (int i = 0; i < chain.length; i += 2) {
			assertEquals("cell " + chain[i] + "," + chain[i + 1], -2, marks[chain[i]][chain[i + 1]]);
		}
		assertEquals(4, Board.kind(11, 1));
		assertEquals(3, Board.kind(15, 1));
		assertEquals("5 tiles at 10 + 50", 5 * 60, BubbleShooter.getScore());
	}

	@Test
	public void tilesCutOffFromTheTopFallAndScoreTimesTheStreak() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 2);
		Board.put(3, 7, 1, 11, 1);
		// Two linked tiles held only by (7, 1), which the match clears.
		Board.put(4, 6, 2, 4, 2);
		Board.shoot(3, 120, 100);
		Board.playUntil(9, 60);
		assertEquals(9, Board.state());
		assertEquals(0, Board.kind(6, 2));
		assertEquals(0, Board.kind(4, 2));
		assertEquals(2, Board.kind(12, 0));
		assertEquals("the match, then 2 falling tiles at streak 1", 30 + (2 * 70 + 50) * (1 + 1), BubbleShooter.getScore());
	}

	/** After a side wall the second segment heads for the launcher's x (120) plus or minus 320, away from that wall. */
	@Test
	public void shotAtASideWallHeadsAwayFromIt() throws Exception {
		Board.start(false);
		Board.clear();
		int[][] taps = { { 3, 440 }, { 237, -200 } };
		for (int[] tap : taps) {
			Board.shoot(4, tap[0], 200);
			int[] xs = (int[]) Board.get("pathX");
			int farthest = xs[0];
			for (int i = 0; i < xs.length; i++) {
				farthest = tap[1] > 0 ? Math.max(farthest, xs[i]) : Math.min(farthest, xs[i]);
			}
			assertEquals("the path after the wall at tap x " + tap[0], tap[1], farthest);
		}
	}

	@Test
	public void shotAtTheLeftWallBouncesAndLandsToTheRight() throws Exception {
		Board.start(false);
		Board.clear();
		for (int row = 0; row < 6; row++) {
			Board.row(row, 2);
		}
		Board.shoot(4, 40, 200);
		assertEquals(4, Board.state());
		int[] xs = (int[]) Board.get("pathX");
		int[] ys = (int[]) Board.get("pathY");
		int end = Board.intField("pathEnd");
		int wall = 0;
		while (xs[wall] > Board.intField("boardLeft")) {
			wall++;
		}
		assertTrue("meets the wall below the tiles: " + ys[wall], wall < end && ys[wall] > 130);
		for (int i = 1; i <= end; i++) {
			assertTrue("flies up", ys[i] <= ys[i - 1]);
			assertTrue("left, then right after the wall", i <= wall ? xs[i] <= xs[i - 1] : xs[i] >= xs[i - 1]);
		}
		assertTrue("well right of the wall: " + xs[end], xs[end] > 60);
		TargetCell hit = (TargetCell) Board.get("hitTarget");
		Board.playUntil(5, 30);
		assertEquals(6, hit.row);
		assertEquals("landed there", 4, Board.kind(hit.col, hit.row));
	}

	@Test
	public void progressBeyondTheLastThresholdReadsTheTablesLastRow() throws Exception {
		Board.start(true);
		Progress.stats[Progress.EXPERIENCE] = 0;
		Board.clear();
		for (int row = 0; row < 8; row++) {
			Board.row(row, 3);
		}
		Board.shoot(7, 120, 200);
		Board.settle();
		int score = 77 * (10 + 50 + 72 * 25) * 11;
		assertEquals("76 tiles and the shot, times 11", score, BubbleShooter.getScore());
		int last = ScoreTables.thresholds.length;
		assertTrue(score / 10000 > ScoreTables.thresholds[last - 1]);
		Board.playUntil(10, 2000);
		Board.playUntil(-1, 1000);
		assertEquals(ScoreTables.rewards[last], JewelGame.getCounter(4));
		assertEquals(score + score * ScoreTables.rewards[last] / 100, BubbleShooter.getScore());
		assertEquals("rating step", 15, BaseScreen.getScreen());
		assertEquals(ScoreTables.bonuses[last], JewelGame.getCounter(5));
		assertEquals(ScoreTables.thresholds[last - 1], BubbleShooter.getNextThreshold());
	}
}
