package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The shop (screen 14) opened from the main menu's play row. Its top row (list 4) holds the bought
 * jewels, slot then remove button per column; the bottom row (list 5) offers three jewels between
 * the scroll arrows 20 and 21, slot then info button per column.
 */
public class ShopTest {
	@Before
	public void onMainMenuWithoutJewels() throws Exception {
		GameDriver.toMainMenu();
		if (BaseScreen.getScreen() == 12) {
			GameDriver.tapItem(1, 24);
		}
		if (BaseScreen.getScreen() == 14) {
			GameDriver.tapItem(1, 23);
		}
		assertEquals(9, BaseScreen.getScreen());
		JewelGame.resetSlots();
		JewelGame.setCounter(2, 75, true);
	}

	/** Opens the shop from the menu, its row scrolled back to the first jewels. */
	static void openShop() {
		GameDriver.tapItem(1, 0);
		assertEquals(14, BaseScreen.getScreen());
		MenuItem left = ItemList.findById(MainMenuScreen.getList(1), 20);
		for (int i = 0; i < 10 && left.selectable; i++) {
			tap(left);
		}
	}

	static MenuItem top(int column) {
		return (MenuItem) MainMenuScreen.getList(4).elementAt(2 * column);
	}

	static MenuItem removeButton(int column) {
		return (MenuItem) MainMenuScreen.getList(4).elementAt(2 * column + 1);
	}

	static MenuItem bottom(int column) {
		return (MenuItem) MainMenuScreen.getList(5).elementAt(1 + 2 * column);
	}

	static void tap(MenuItem item) {
		GameDriver.tap(item.x + item.width / 2, item.y + item.height / 2);
	}

	static int[] bottomIcons() {
		return new int[] { bottom(0).getValue(0), bottom(1).getValue(0), bottom(2).getValue(0) };
	}

	static boolean sameArea(Image a, Image b, MenuItem item) {
		return Pixels.same(a, b, item.x, item.y, item.width, item.height);
	}

	@Test
	public void playHoldsTenPointsAndALifeUntilBottomButtonDropsThem() {
		int w = TextUtil.percent(45, Device.getWidth());
		int h = MainMenuScreen.getTitleHeight();
		JewelGame.setCounter(2, 65, false);
		Image at65 = GameDriver.render();
		JewelGame.setCounter(2, 75, false);
		Image at75 = GameDriver.render();

		openShop();
		assertEquals(75, JewelGame.getCounter(2));
		assertEquals(4, JewelGame.getCounter(3));
		assertTrue(JewelGame.isBonusActive());
		assertEquals(10, JewelGame.getBonusPoints());
		assertEquals(1, JewelGame.getBonusLives());
		assertTrue("the panel shows the 65 points left to spend", Pixels.same(at65, GameDriver.render(), 0, 0, w, h));

		GameDriver.tapItem(1, 23);
		assertEquals(9, BaseScreen.getScreen());
		assertFalse(JewelGame.isBonusActive());
		assertEquals(75, JewelGame.getCounter(2));
		assertEquals(4, JewelGame.getCounter(3));
		assertTrue(Pixels.same(at75, GameDriver.render(), 0, 0, w, h));
	}

	@Test
	public void tappedJewelsMoveToTopSlotsForTheirPrices() {
		openShop();
		Image before = GameDriver.render();
		int points = 75;
		// the three jewels on offer at level 0, each into the next empty top slot
		for (int i = 0; i < 3; i++) {
			int icon = bottom(i).getValue(0);
			assertTrue(icon >= 0);
			assertEquals(-1, top(i).getValue(0));
			tap(bottom(i));
			points -= JewelData.JEWEL_PRICES[i];
			assertEquals("points after jewel " + i, points, JewelGame.getCounter(2));
			assertEquals(icon, top(i).getValue(0));
			assertEquals(-1, bottom(i).getValue(0));
			if (i == 0) {
				Image after = GameDriver.render();
				assertFalse("the top slot draws the jewel", sameArea(before, after, top(0)));
				assertFalse("the bottom slot is emptied", sameArea(before, after, bottom(0)));
			}
		}
	}

	@Test
	public void removeButtonGivesThePointsBack() {
		openShop();
		int icon = bottom(1).getValue(0);
		tap(bottom(1));
		assertEquals(75 - JewelData.JEWEL_PRICES[1], JewelGame.getCounter(2));
		assertEquals(icon, top(0).getValue(0));
		// the upper left of the button: its lower right lies under the next top slot
		MenuItem remove = removeButton(0);
		GameDriver.tap(remove.x + remove.width / 4, remove.y + remove.height / 4);
		assertEquals(75, JewelGame.getCounter(2));
		assertEquals(-1, top(0).getValue(0));
		assertEquals(icon, bottom(1).getValue(0));
		// the jewel beside it is still its own, and buying it leaves the freed one on offer
		int first = bottom(0).getValue(0);
		tap(bottom(0));
		assertEquals(first, top(0).getValue(0));
		assertEquals(-1, bottom(0).getValue(0));
		assertEquals(icon, bottom(1).getValue(0));
	}

	@Test
	public void arrowsScrollTheOfferedJewels() {
		openShop();
		MenuItem left = ItemList.findById(MainMenuScreen.getList(1), 20);
		MenuItem right = ItemList.findById(MainMenuScreen.getList(1), 21);
		int[] first = bottomIcons();
		assertFalse(left.selectable);
		assertTrue(right.selectable);
		tap(right);
		int[] second = bottomIcons();
		assertEquals("one jewel to the left", first[1], second[0]);
		assertEquals(first[2], second[1]);
		assertTrue(left.selectable);
		int taps = 1;
		while (right.selectable && taps < 10) {
			tap(right);
			taps++;
		}
		assertEquals("the last three of seven jewels end the row", JewelData.JEWEL_IDS.length - 3, taps);
		int[] last = bottomIcons();
		tap(right);
		assertEquals(last[0], bottom(0).getValue(0));
		tap(left);
		assertEquals(last[0], bottom(1).getValue(0));
		assertTrue(right.selectable);
	}

	@Test
	public void jewelAboveThePlayerLevelShowsLockedAndCannotBeBought() {
		assertEquals(0, JewelGame.getLevel());
		openShop();
		// jewels 1, 2, 3 in view; jewel 3 needs level 1
		tap(ItemList.findById(MainMenuScreen.getList(1), 21));
		assertEquals(1, JewelData.JEWEL_LEVELS[3]);
		MenuItem locked = bottom(2);
		assertFalse(locked.selectable);
		assertTrue(bottom(0).selectable && bottom(1).selectable);
		Image shown = GameDriver.render();
		tap(locked);
		assertEquals(14, BaseScreen.getScreen());
		assertEquals(75, JewelGame.getCounter(2));
		for (int i = 0; i < 3; i++) {
			assertEquals(-1, top(i).getValue(0));
		}

		// as a level 1 player sees the same row: the locked slot showed the lock image over it
		int icon = locked.getValue(0);
		Progress.setPlayerLevel(1);
		tap(ItemList.findById(MainMenuScreen.getList(1), 20));
		tap(ItemList.findById(MainMenuScreen.getList(1), 21));
		Progress.setPlayerLevel(0);
		assertTrue(bottom(2).selectable);
		assertEquals(icon, bottom(2).getValue(0));
		Image open = GameDriver.render();
		Image lock = Resources.getImage(10);
		int[] argb = new int[lock.getWidth() * lock.getHeight()];
		lock.getRGB(argb, 0, lock.getWidth(), 0, 0, lock.getWidth(), lock.getHeight());
		int[] under = Pixels.rgb(open, locked.x, locked.y, lock.getWidth(), lock.getHeight());
		int[] over = Pixels.rgb(shown, locked.x, locked.y, lock.getWidth(), lock.getHeight());
		for (int i = 0; i < argb.length; i++) {
			int a = argb[i] >>> 24;
			for (int shift = 0; shift < 24; shift += 8) {
				int blend = ((argb[i] >> shift & 0xFF) * a + (under[i] >> shift & 0xFF) * (255 - a)) / 255;
				assertEquals("lock pixel " + i, blend, over[i] >> shift & 0xFF, 2);
			}
		}
	}

	@Test
	public void heldTenPointsCannotPayForAJewel() {
		// 30 points hold 10 for the round: a jewel of 25 is too dear, one of 15 is not
		JewelGame.setCounter(2, 30, true);
		openShop();
		assertEquals(25, JewelData.JEWEL_PRICES[1]);
		tap(bottom(1));
		assertEquals(12, BaseScreen.getScreen());
		assertEquals(30, JewelGame.getCounter(2));
		GameDriver.tapItem(1, 24);
		assertEquals(14, BaseScreen.getScreen());
		assertEquals(-1, top(0).getValue(0));

		tap(bottom(0));
		assertEquals(14, BaseScreen.getScreen());
		assertEquals(30 - JewelData.JEWEL_PRICES[0], JewelGame.getCounter(2));
		assertTrue(top(0).getValue(0) >= 0);
	}
}
