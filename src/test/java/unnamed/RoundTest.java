/*
 * Runs whole rounds through the Board and GameDriver helpers, which start a round, step frames,
 * place tiles, fire shots and read private round fields by name. After each step the tests check
 * the round's state number, the screen number, counters and the saved record. Every test starts
 * its own round, so rounds share only static counters and Progress.stats, which several tests read
 * first and compare afterwards. endRound logs the states a closing round passes through, so two
 * tests can assert the same end path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * A round as the player meets it, driven by taps, keys and frames: its start, aiming and firing,
 * a match, the assistant, the two ways a round ends, leaving it, and the swap button.
 */
public class RoundTest {
	@Test
	public void roundDropsInThenAimsWithTheFullCountdown() throws Exception {
		// Board.begin leaves the round in drop-in state 1, where list 8's buttons stay hidden;
		// aiming state 2 shows them and starts the countdown at getMaxTime().
		Board.begin(false);
		assertEquals(8, BaseScreen.getScreen());
		assertEquals(1, BubbleShooter.getDifficulty());
		assertEquals("the practice round spends a life", 3, JewelGame.getCounter(3));
		assertEquals(1, Board.state());
		assertFalse("buttons hidden while dropping in", GameDriver.item(8, 0).visible);
		Board.playUntil(2, 100);
		assertEquals(2, Board.state());
		assertNull("drop-in done", Board.get("columnOffsets"));
		assertTrue("menu and swap buttons show", GameDriver.item(8, 0).visible && GameDriver.item(8, 1).visible);
		assertEquals(JewelGame.getMaxTime(), Board.intField("countdown"));
		// Twenty frames make one countdown second, the same rate the practice-round test bounds
		// its frame count with.
		Board.step(20);
		assertEquals("one second of play", JewelGame.getMaxTime() - 1, Board.intField("countdown"));
	}

	@Test
	public void tapAboveTheFloorFiresAShotThatLandsNextToTiles() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 2);
		// A tap below boardBottom must not fire, so the state stays at aiming 2; only
		// Board.shoot's tap at y 100 moves the round into flight state 4.
		GameDriver.tap(120, Board.intField("boardBottom") + 5);
		assertEquals("a tap below the floor does not fire", 2, Board.state());
		Board.shoot(4, 120, 100);
		assertEquals(4, Board.state());
		// The shot advances pathStep along its path each frame: pathIndex equals step after the
		// firing frame and 2 * step after one more.
		int step = Board.intField("pathStep");
		assertEquals("the shot moved one step", step, Board.intField("pathIndex"));
		Board.step(1);
		assertEquals(2 * step, Board.intField("pathIndex"));
		// The 30-frame cap turns a shot that never lands into a failed assertion instead of an
		// endless loop.
		for (int i = 0; i < 30 && Board.state() == 4; i++) {
			Board.step(1);
		}
		assertEquals("landed", 5, Board.state());
		// Row 0 holds colour 2 at columns 8 and 10, and the shot at x 120 settles between them in
		// row 1, column 9; colour 4 matches neither, so nothing clears.
		assertEquals(4, Board.kind(9, 1));
		assertEquals(2, Board.kind(8, 0));
		assertEquals(2, Board.kind(10, 0));
		Board.settle();
		assertEquals("no match, no score", 0, BubbleShooter.getScore());
	}

	@Test
	public void keysMoveTheAimFireAndSwap() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 2);
		for (int i = 0; i < 4; i++) {
			GameDriver.key(Canvas.LEFT);
		}
		// Each LEFT press moves aimX 3 pixels from 120, so four give 108 while pointerX reads 111.
		assertEquals("aim stepped left 4 times", 120 - 4 * 3, Board.intField("aimX"));
		assertEquals("the pointer trails the aim by one step", 120 - 3 * 3, Board.intField("pointerX"));
		Board.set("currentTile", Byte.valueOf((byte) 4));
		GameDriver.key(Canvas.FIRE);
		assertEquals(4, Board.state());
		TargetCell hit = (TargetCell) Board.get("hitTarget");
		assertEquals(1, hit.row);
		assertTrue("lands left of the middle: " + hit.col, hit.col < 9);
		Board.settle();
		GameDriver.key(Canvas.RIGHT);
		GameDriver.key(Canvas.RIGHT);
		// Two RIGHT presses from 108 bring aimX to 114, yet pointerX still reads 111.
		assertEquals(120 - 2 * 3, Board.intField("aimX"));
		assertEquals(120 - 3 * 3, Board.intField("pointerX"));
		Board.step(20);
		Board.set("currentTile", Byte.valueOf((byte) 3));
		Board.set("nextTile", Byte.valueOf((byte) 6));
		// UP swaps currentTile and nextTile over several frames; after 14 the colours 3 and 6 have
		// traded places and the state is still 2.
		GameDriver.key(Canvas.UP);
		Board.step(14);
		assertEquals(6, Board.intField("currentTile"));
		assertEquals(3, Board.intField("nextTile"));
		assertEquals("a swap fires nothing", 2, Board.state());
	}

	@Test
	public void threeOfAColourFadeAndScore() throws Exception {
		Board.start(false);
		Board.clear();
		Board.row(0, 2);
		// Colour 3 goes to columns 7 and 11 of row 1, so the colour-3 shot filling column 9
		// completes three in a row.
		Board.put(3, 7, 1, 11, 1);
		Board.shoot(3, 120, 100);
		Board.playUntil(6, 30);
		assertEquals("fading", 6, Board.state());
		// gridState is indexed column first: the matched cells are marked -2 and their kind reads
		// 0 while fading, and the row 0 tiles under them stay.
		byte[][] marks = (byte[][]) Board.get("gridState");
		for (int col = 7; col <= 11; col += 2) {
			assertEquals(-2, marks[col][1]);
			assertEquals(0, Board.kind(col, 1));
		}
		assertEquals(2, Board.kind(8, 0));
		// The 30 points are counted once the fade starts; settling afterwards adds nothing.
		assertEquals("3 tiles at 10 each", 30, BubbleShooter.getScore());
		Board.settle();
		assertEquals(30, BubbleShooter.getScore());
	}

	@Test
	public void tenScoringShotsCallTheAssistantAndTwoMissesSendItAway() throws Exception {
		Board.start(false);
		// Shots 1 to 10 score with colour 3, and shots 11 and 12 miss with colour 4. The assistant
		// comes on after the tenth scoring shot and leaves after the second miss, so it is active
		// only after shots 10 and 11; ten scoring shots of 30 make 300.
		for (int shot = 1; shot <= 12; shot++) {
			Board.clear();
			Board.row(0, 2);
			Board.put(3, 7, 1, 11, 1);
			Board.shoot(shot <= 10 ? 3 : 4, 120, 100);
			Board.settle();
			assertEquals("after shot " + shot, shot >= 10 && shot < 12, Assistant.isActive());
		}
		assertEquals(300, BubbleShooter.getScore());
	}

	@Test
	public void practiceRoundWarnsAtTenSecondsAndEndsInTimeOnTheResultsScreen() throws Exception {
		Board.start(false);
		int rounds = Progress.stats[Progress.ROUNDS];
		int points = JewelGame.getCounter(2);
		// Sound's private cue queue is read by reflection. The countdown is logged in each frame
		// whose last queued cue is 27, so "10 " means the cue was last in one frame only, with 10
		// seconds left.
		Field queue = Sound.class.getDeclaredField("cues");
		queue.setAccessible(true);
		int[] cues = (int[]) queue.get(null);
		String warnings = "";
		int frames = 0;
		for (; frames < 2000 && Board.state() == 2; frames++) {
			Board.step(1);
			if (Sound.size() > 0 && cues[Sound.size() - 1] == 27) {
				warnings += Board.intField("countdown") + " ";
			}
		}
		assertEquals("the low-time cue, queued once with 10 seconds left", "10 ", warnings);
		assertEquals(10, Board.state());
		// With 20 frames a second, the frame count lies in ((M - 1) * 20, M * 20]: were
		// getMaxTime() 30, it would be 581 to 600.
		assertTrue("the countdown's seconds, 20 frames each: " + frames, frames > (JewelGame.getMaxTime() - 1) * 20 && frames <= JewelGame.getMaxTime() * 20);
		// State 11 sets the bonus and hands over to 12 within the frame that ends state 10.
		assertEquals("10 12 13 ", endRound());
		assertEquals(13, BaseScreen.getScreen());
		assertTrue("the play row has the focus", ItemList.findById(MainMenuScreen.getList(1), 0).focused);
		// Ending the round releases the grid, counts one more round in Progress.stats and focuses
		// row 0 of list 1 on screen 13.
		assertNull("round released", Board.get("grid"));
		assertEquals(rounds + 1, Progress.stats[Progress.ROUNDS]);
		assertEquals("no 10000 points, no bonus points", points, JewelGame.getCounter(2));
		GameDriver.tapItem(1, 14);
		assertEquals(9, BaseScreen.getScreen());
	}

	@Test
	public void shopRoundLevelsUpRatesRecordsAndSaves() throws Exception {
		// Board.start(true) starts the round from the shop, and with EXPERIENCE at 150 the
		// difficulty reads 2.
		Board.start(true);
		Progress.stats[Progress.EXPERIENCE] = 150;
		assertEquals(2, BubbleShooter.getDifficulty());
		int points = JewelGame.getCounter(2);
		int progress = Board.intField("lastScore");
		Board.clear();
		for (int row = 0; row < 4; row++) {
			Board.row(row, 3);
		}
		Board.shoot(3, 120, 150);
		Board.settle();
		// Four rows of colour 3 and a colour-3 shot clear 39 tiles at 10 + 50 + 34 * 25 = 910
		// each, giving 35490.
		int score = 39 * (10 + 50 + 34 * 25);
		assertEquals("38 tiles and the shot", score, BubbleShooter.getScore());
		Board.playUntil(10, 2000);
		assertEquals("10 12 13 ", endRound());
		// Progress gains the score in whole ten-thousands, 35490 / 10000 = 3, above lastScore.
		// Counter 4 then holds the percentage rewards[1], which is added to the score to give
		// total.
		progress += score / 10000;
		int bonus = ScoreTables.rewards[1];
		assertEquals("progress 3 is in row 1", bonus, JewelGame.getCounter(4));
		int total = score + score * bonus / 100;
		assertEquals(total, BubbleShooter.getScore());

		// A level up shows screen 21 and adds bonusSteps[1] to progress; the rating screen 15 and
		// the record screen 10 follow, each left by tapping an item, before menu screen 13.
		assertEquals("level up", 21, BaseScreen.getScreen());
		assertEquals(1, JewelGame.getLevel());
		progress += ScoreTables.bonusSteps[1];
		assertEquals(progress, JewelGame.getCounter(6));
		GameDriver.tapItem(1, 30);
		assertEquals("rating step", 15, BaseScreen.getScreen());
		assertEquals(ScoreTables.bonuses[1], JewelGame.getCounter(5));
		GameDriver.tapItem(1, 22);
		assertEquals("new record", 10, BaseScreen.getScreen());
		assertEquals(total, BubbleShooter.scores[0]);
		GameDriver.tapItem(1, 12);
		assertEquals(13, BaseScreen.getScreen());
		assertTrue("the play row has the focus", ItemList.findById(MainMenuScreen.getList(1), 0).focused);
		// The points earned are scoreSteps[1] + 1 plus total in whole ten-thousands.
		int bonusPoints = ScoreTables.scoreSteps[1] + 1 + total / 10000;
		assertEquals(points + bonusPoints, JewelGame.getCounter(2));
		GameDriver.tapItem(1, 14);
		assertEquals(9, BaseScreen.getScreen());

		DataInputStream saved = Utils.openRecord("jewels");
		// The saved record is read as 22 ints: five scores with the top one first, then ints where
		// counter n sits at index 5 + n.
		int[] record = new int[5 + 17];
		for (int i = 0; i < record.length; i++) {
			record[i] = saved.readInt();
		}
		Utils.closeRecord();
		assertEquals(total, record[0]);
		assertEquals(points + bonusPoints, record[5 + 2]);
		assertEquals(progress, record[5 + 6]);
		assertEquals(ScoreTables.bonuses[1], record[5 + 5]);
	}

	@Test
	public void menuButtonLeavesAndReleasesTheRoundAndAnotherStarts() throws Exception {
		Board.start(false);
		int rounds = Progress.stats[Progress.ROUNDS];
		// Item 7 of list 8 leaves the round mid-play; it still counts as a round, and a later
		// start begins with score 0 and a full countdown.
		GameDriver.tapItem(8, 7);
		assertEquals(9, BaseScreen.getScreen());
		assertFalse(((Boolean) Board.get("active")).booleanValue());
		assertNull(Board.get("grid"));
		assertEquals(rounds + 1, Progress.stats[Progress.ROUNDS]);
		Board.start(false);
		assertNotNull(Board.get("grid"));
		assertEquals(0, BubbleShooter.getScore());
		assertEquals(JewelGame.getMaxTime(), Board.intField("countdown"));
	}

	@Test
	public void swapButtonSwapsTheBubbles() throws Exception {
		Board.start(false);
		Board.set("currentTile", Byte.valueOf((byte) 5));
		Board.set("nextTile", Byte.valueOf((byte) 2));
		// Item 33 of list 8 runs the same swap as the UP key; 13 frames are enough for colours 5
		// and 2 to trade places.
		GameDriver.tapItem(8, 33);
		assertEquals("the swap runs, no shot", 2, Board.state());
		Board.step(13);
		assertEquals(2, Board.intField("currentTile"));
		assertEquals(5, Board.intField("nextTile"));
	}

	/** A restart reads the saved progress back: its row sets the next end-of-round bonus. */
	@Test
	public void savedProgressSetsTheEndOfRoundBonus() throws Exception {
		GameDriver.toMainMenu();
		// loadState reads counter 6 back as progress 50 for this round. The finally block sets it
		// to 0 and reloads, so later tests in the same JVM start with no progress.
		JewelGame.setCounter(6, 50, true);
		BubbleShooter.loadState();
		try {
			Board.start(false);
			Board.playUntil(12, 2000);
			assertEquals("progress 50 is in row 7 (below threshold 60)", ScoreTables.rewards[7], JewelGame.getCounter(4));
		} finally {
			JewelGame.setCounter(6, 0, true);
			BubbleShooter.loadState();
		}
	}

	/** A shot that meets no tile flies to the end of its path; the next tap fires again. */
	@Test
	public void shotThatMeetsNoTileFliesOut() throws Exception {
		Board.start(false);
		Board.clear();
		// On a cleared board the shot at x 60 meets nothing, and after 200 frames pathLength is 0.
		// The next shot, at a fresh row, still lands at row 1, column 9.
		Board.shoot(4, 60, 100);
		Board.step(200);
		assertEquals("the flight is over", 0, Board.intField("pathLength"));
		Board.row(0, 2);
		Board.shoot(4, 120, 100);
		Board.settle();
		assertEquals(4, Board.kind(9, 1));
	}

	/** Plays out the countdown and the end states; the states seen, in order. */
	private static String endRound() throws Exception {
		StringBuilder seen = new StringBuilder();
		// A state is appended only when it changes. Frames run one at a time while screen 8 shows,
		// with a cap of 1000, so state 11, which begins and ends within one frame, never appears.
		int last = -1;
		for (int i = 0; i < 1000 && BaseScreen.getScreen() == 8; i++) {
			if (Board.state() != last) {
				last = Board.state();
				seen.append(last).append(' ');
			}
			Board.playUntil(-1, 1);
		}
		return seen.toString();
	}
}
