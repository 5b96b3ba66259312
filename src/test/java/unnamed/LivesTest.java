package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Lives: spent by rounds, given back by the countdown, refilled for points. Each test starts on the menu with 4 lives and 75 points. */
public class LivesTest {
	@Before
	public void fullLivesOnMainMenu() throws Exception {
		GameDriver.toMainMenu();
		if (Popup.isOpen()) {
			MenuTest.showPopup();
			GameDriver.tapItem(3, -1);
		}
		if (BaseScreen.getScreen() != 9) {
			BaseScreen.dispatch(14);
			GameDriver.frames(1);
		}
		if (JewelGame.getCounter(3) < 4) {
			JewelGame.setCounter(2, 75, true);
			GameDriver.tapItem(1, 32);
			GameDriver.tapItem(1, 3);
		}
		JewelGame.setCounter(2, 75, true);
		assertEquals(9, BaseScreen.getScreen());
		assertEquals(4, JewelGame.getCounter(3));
	}

	/** A practice round, left at once: it costs a life. */
	static void spendLife() {
		GameDriver.tapItem(1, 1);
		assertEquals(8, BaseScreen.getScreen());
		GameDriver.leaveRound();
		assertEquals(9, BaseScreen.getScreen());
	}

	/** The countdown's time in seconds. */
	static int secondsLeft() {
		String[] text = JewelGame.getTimeText().split(":");
		return Integer.parseInt(text[0]) * 60 + Integer.parseInt(text[1]);
	}

	@Test
	public void noLivesScreenRefillsForFivePointsALife() {
		for (int i = 0; i < 4; i++) {
			spendLife();
		}
		assertEquals(0, JewelGame.getCounter(3));
		GameDriver.tapItem(1, 0);
		assertEquals(11, BaseScreen.getScreen());
		assertFalse("no round held", JewelGame.isBonusActive());
		GameDriver.tapItem(1, 16);
		assertEquals(9, BaseScreen.getScreen());
		assertEquals(4, JewelGame.getCounter(3));
		assertEquals(75 - 4 * 5, JewelGame.getCounter(2));
		assertEquals("no countdown saved", 0, JewelGame.getCounter(13));
	}

	@Test
	public void livesButtonWithFullLivesShowsFullLivesMessage() {
		GameDriver.tapItem(1, 32);
		assertEquals(9, BaseScreen.getScreen());
		assertTrue(Popup.isOpen());
		Image shown = MenuTest.showPopup();
		GameDriver.tapItem(3, -1);
		assertFalse(Popup.isOpen());
		Popup.show(null, 0, -1, Resources.getText(72));
		Image expected = MenuTest.showPopup();
		GameDriver.tapItem(3, -1);
		assertTrue("the popup of text 72", Pixels.same(expected, shown));
	}

	@Test
	public void refillOfferRefillsForFivePointsAMissingLife() {
		spendLife();
		spendLife();
		assertEquals(2, JewelGame.getCounter(3));
		GameDriver.tapItem(1, 32);
		assertEquals(23, BaseScreen.getScreen());
		GameDriver.tapItem(1, 3);
		assertEquals(9, BaseScreen.getScreen());
		assertEquals(4, JewelGame.getCounter(3));
		assertEquals(75 - 2 * 5, JewelGame.getCounter(2));
		assertEquals("no countdown saved", 0, JewelGame.getCounter(13));
	}

	@Test
	public void lifeSpentInRoundStartsTenMinuteCountdown() {
		GameDriver.tapItem(1, 1);
		assertEquals(8, BaseScreen.getScreen());
		assertEquals(3, JewelGame.getCounter(3));
		assertEquals(10, JewelGame.getTimerMinutes());
		assertEquals("countdown saved", 1, JewelGame.getCounter(13));
		GameDriver.leaveRound();
		int left = secondsLeft();
		assertTrue(left > 590 && left <= 600);
		Image now = GameDriver.render();
		GameDriver.frames(60 * 20);
		assertEquals("a minute later", left - 60, secondsLeft());
		assertEquals(3, JewelGame.getCounter(3));
		assertFalse("the menu shows the time going down", Pixels.same(now, GameDriver.render()));
	}

	@Test
	public void countdownGivesLifeOneStepAfterZeroAndStops() {
		int start = BaseScreen.getClockTick();
		spendLife();
		int frames = 0;
		while (!JewelGame.getTimeText().equals("0:00") && frames < 13000) {
			GameDriver.frames(1);
			frames++;
		}
		assertEquals("0:00", JewelGame.getTimeText());
		assertEquals("ten minutes of clock ticks", 600, BaseScreen.getClockTick() - start, 1);
		assertEquals(3, JewelGame.getCounter(3));
		GameDriver.frames(20);
		assertEquals(4, JewelGame.getCounter(3));
		assertEquals("no countdown saved", 0, JewelGame.getCounter(13));
		String stopped = JewelGame.getTimeText();
		GameDriver.frames(200);
		assertEquals("the timer stays stopped", stopped, JewelGame.getTimeText());
		assertEquals(4, JewelGame.getCounter(3));
	}

	/**
	 * A restart with a saved 10:00 countdown, per row: lives when saved and the seconds away, then
	 * the lives and the countdown's seconds (600: a new countdown). One life for the countdown
	 * that ran out, one for each full 10 minutes beyond it; a wait past the hour still counts.
	 */
	@Test
	public void restartGivesBackLivesForTheTimeAway() throws Exception {
		// the game reads the wall clock's minute: pin it to about :12 so 25 minutes back wraps past the hour
		TimeZone zone = TimeZone.getDefault();
		int minute = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.MINUTE);
		int shift = (12 - minute + 60) % 60;
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+00:" + (shift < 10 ? "0" : "") + shift));
		int[][] rows = { { 1, 40, 1, 560 }, { 1, 25 * 60, 3, 600 } };
		try {
			for (int[] row : rows) {
				while (JewelGame.getCounter(3) > row[0]) {
					spendLife();
				}
				GameMIDlet midlet = (GameMIDlet) GameDriver.midlet;
				midlet.pauseApp();
				assertEquals("countdown saved", 1, JewelGame.getCounter(13));
				// saved with 10:00 left, row[1] seconds ago
				int saved = BaseScreen.getClockMinutes() * 60 + BaseScreen.getClockSeconds() - row[1] + 3600;
				JewelGame.setCounter(8, saved / 60 % 60, false);
				JewelGame.setCounter(9, saved % 60, false);
				JewelGame.setCounter(11, 10, false);
				JewelGame.setCounter(12, 0, true);
				// a new start reads the records as startApp's first start does
				BubbleShooter.initRecords();
				JewelGame.init();
				BubbleShooter.loadState();
				midlet.startApp();
				GameDriver.frames(3);
				assertEquals("lives after " + row[1] + " s", row[2], JewelGame.getCounter(3));
				int counted = row[3] - secondsLeft();
				assertTrue("countdown after " + row[1] + " s: " + JewelGame.getTimeText(), counted >= 0 && counted <= 2);
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
