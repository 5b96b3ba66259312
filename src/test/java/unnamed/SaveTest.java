/*
 * Checks that counters, the player level and bought jewels written to the "jewels" record store
 * come back after restart, which repeats record setup, JewelGame.init and loadState as a first
 * start does. The @Before step leaves every test on main menu screen 9 with the shop slots
 * emptied, and the tests buy jewels through ShopTest's helpers. A record overwritten with junk
 * must give way to new-game values saved over it, and a level gained at a round's end must unlock
 * the next jewel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** What the record store "jewels" keeps: points, level, bought jewels; a broken record; the level gained at a round's end. */
public class SaveTest {
	@Before
	public void onMainMenu() throws Exception {
		GameDriver.toMainMenu();
		// An open shop, screen 14, is left with item 23; any other screen gets dispatch(14) and
		// one frame, so each test begins on screen 9.
		if (BaseScreen.getScreen() == 14) {
			GameDriver.tapItem(1, 23);
		}
		if (BaseScreen.getScreen() != 9) {
			BaseScreen.dispatch(14);
			GameDriver.frames(1);
		}
		assertEquals(9, BaseScreen.getScreen());
		JewelGame.resetSlots();
	}

	/** Reads the records again as the MIDlet's first start does. */
	static void restart() {
		BubbleShooter.initRecords();
		JewelGame.init();
		BubbleShooter.loadState();
		GameDriver.frames(1);
	}

	@Test
	public void pointsLevelAndBoughtJewelSurviveRestart() {
		JewelGame.setCounter(1, 2, true);
		JewelGame.setCounter(2, 75, true);
		ShopTest.openShop();
		int icon = ShopTest.bottom(0).getValue(0);
		ShopTest.tap(ShopTest.bottom(0));
		GameDriver.tapItem(1, 23);
		int points = 75 - JewelData.JEWEL_PRICES[0];
		assertEquals(points, JewelGame.getCounter(2));

		// setCounter with false changes memory only: the restart brings back the saved points, 75
		// minus the first price, and level 2.
		JewelGame.setCounter(2, 0, false);
		JewelGame.setCounter(1, 0, false);
		restart();
		assertEquals(points, JewelGame.getCounter(2));
		assertEquals(2, JewelGame.getLevel());
		assertEquals(2, Progress.getPlayerLevel());
		ShopTest.openShop();
		assertEquals("the bought jewel in its top slot", icon, ShopTest.top(0).getValue(0));
		assertEquals("and no longer offered", -1, ShopTest.bottom(0).getValue(0));
		GameDriver.tapItem(1, 23);
	}

	@Test
	public void brokenRecordResetsToNewGame() throws Exception {
		JewelGame.setCounter(2, 42, false);
		JewelGame.setCounter(1, 3, true);
		// Writing these bytes over record 1 makes the restart fall back to a new game: 75 points,
		// counter 3 at 4, level 0 and counter 14 at -1, which it saves over the bad record.
		byte[] garbage = "garbage".getBytes("UTF-8");
		RecordStore store = RecordStore.openRecordStore("jewels", true);
		store.setRecord(1, garbage, 0, garbage.length);
		store.closeRecordStore();

		restart();
		assertEquals(75, JewelGame.getCounter(2));
		assertEquals(4, JewelGame.getCounter(3));
		assertEquals(0, JewelGame.getLevel());
		assertEquals(-1, JewelGame.getCounter(14));
		store = RecordStore.openRecordStore("jewels", false);
		byte[] saved = store.getRecord(1);
		store.closeRecordStore();
		assertFalse("the new game is saved over the broken record", Arrays.equals(garbage, saved));
	}

	@Test
	public void levelUpAtRoundEndUnlocksTheNextJewel() throws Exception {
		JewelGame.setCounter(1, 0, true);
		JewelGame.setCounter(2, 75, true);
		// EXPERIENCE one above thresholds[0] makes the shop round end in a level up to 1 on screen
		// 21; the rating screen 15 shows only sometimes before menu 13.
		Progress.stats[Progress.EXPERIENCE] = LevelTable.thresholds[0] + 1;
		ShopTest.openShop();
		GameDriver.tapItem(1, 19);
		assertEquals(8, BaseScreen.getScreen());
		GameDriver.untilScreen(21, 3000);
		assertEquals(1, JewelGame.getLevel());
		GameDriver.tapItem(1, 30);
		if (BaseScreen.getScreen() == 15) {
			GameDriver.tapItem(1, 22);
		}
		assertEquals(13, BaseScreen.getScreen());
		GameDriver.tapItem(1, 14);

		// jewels 2, 3, 4 in view: 3 needs level 1, 4 needs level 2
		ShopTest.openShop();
		// Two right scrolls bring jewels 3 and 4 to bottom slots 1 and 2, so at level 1 only the
		// first can be bought, for JEWEL_PRICES[3].
		MenuItem right = ItemList.findById(MainMenuScreen.getList(1), 21);
		ShopTest.tap(right);
		ShopTest.tap(right);
		assertTrue(JewelData.JEWEL_LEVELS[3] == 1 && JewelData.JEWEL_LEVELS[4] == 2);
		assertTrue("jewel 3 unlocked", ShopTest.bottom(1).selectable);
		assertFalse("jewel 4 still locked", ShopTest.bottom(2).selectable);
		int points = JewelGame.getCounter(2);
		ShopTest.tap(ShopTest.bottom(1));
		assertEquals(points - JewelData.JEWEL_PRICES[3], JewelGame.getCounter(2));
		GameDriver.tapItem(1, 23);
	}
}
