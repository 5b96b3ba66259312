/*
 * Starts the game once, then checks the language screen and the main menu's screens by tapping
 * items found through their action ids and comparing rendered images pixel by pixel.
 * NAME_ASCENDING makes a_ run first, while the language screen is still showing; every later test
 * starts from the main menu, restored by atMainMenu. The listener added in startGame collects each
 * URL the emulator is asked to open into urls, and g_ reads that list after clearing it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The language screen first (a_), then the main menu and the screens it opens, each test from and back to the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Filled from the emulator's message thread and read by the test thread; awaitUrls polls its
	 * size.
	 */
	private static final Vector<String> urls = new Vector<String>();

	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.start();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				// For a message that contains the mark, everything after it is kept, e.g. "…handle
				// the following URL: X" adds "X".
				String mark = "handle the following URL: ";
				if (text != null && text.indexOf(mark) >= 0) {
					urls.addElement(text.substring(text.indexOf(mark) + mark.length()));
				}
			}
		});
	}

	@Rule
	public TestName name = new TestName();

	/** On the main menu, also after an earlier test failed elsewhere. */
	@Before
	public void atMainMenu() throws Exception {
		// a_ needs the language screen (22) that the first start leaves, so it must skip the
		// return to the menu.
		if (name.getMethodName().startsWith("a_")) {
			return;
		}
		GameDriver.toMainMenu();
		// An open popup takes the taps, so it is painted until its OK button works and then
		// closed.
		if (Popup.isOpen()) {
			showPopup();
			GameDriver.tapItem(3, -1);
		}
		// A leftover screen 14 is left through its own item 23. Any other screen is sent back by
		// dispatching action 14, and one frame then applies the change.
		if (BaseScreen.getScreen() == 14) {
			GameDriver.tapItem(1, 23);
		}
		if (BaseScreen.getScreen() != 9) {
			BaseScreen.dispatch(14);
		}
		GameDriver.frames(1);
	}

	/** Paints until the popup has grown and its OK button takes taps. */
	static Image showPopup() {
		Image image = null;
		// The popup grows over several paints, so only the fifth render is returned.
		for (int i = 0; i < 5; i++) {
			image = GameDriver.render();
		}
		return image;
	}

	/** The emulator reports each request from a thread of its own. */
	private static void awaitUrls(int count) throws InterruptedException {
		// Gives up silently after at most 200 × 10 ms, so the later assertEquals on urls reports
		// any URL that is missing.
		for (int i = 0; i < 200 && urls.size() < count; i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * Unlike GameDriver.item, which looks an item up by its index, this looks it up by action id
	 * and fails with the current screen id when the item is absent.
	 */
	static MenuItem item(int action) {
		MenuItem item = ItemList.findById(MainMenuScreen.getList(1), action);
		assertNotNull("item " + action + " on screen " + BaseScreen.getScreen(), item);
		return item;
	}

	@Test
	public void a_pickingItalianoLoadsItalianTextsAndOpensMainMenu() throws Exception {
		assertEquals(22, BaseScreen.getScreen());
		MenuItem english = GameDriver.item(1, 1);
		MenuItem italiano = GameDriver.item(1, 2);
		assertEquals("ITALIANO", Resources.getLanguageNames()[1]);
		assertTrue("ITALIANO is the language button below ENGLISH", italiano.listener != null && italiano.y > english.y);
		GameDriver.tap(italiano.x + italiano.width / 2, italiano.y + italiano.height / 2);
		assertEquals(9, BaseScreen.getScreen());
		// The -1 limit keeps trailing empty strings, so every line of the file is compared with
		// the text of its index.
		String[] lines = new String(Files.readAllBytes(Paths.get("src/main/resources/text/it.txt")), StandardCharsets.UTF_8).split("\r?\n", -1);
		for (int id = 0; id < lines.length; id++) {
			assertEquals("text " + id, lines[id], Resources.getText(id));
		}
	}

	@Test
	public void b_mainMenuShowsPlayRowsToolsBadgeAndPoints() {
		MenuItem play = item(0);
		MenuItem practice = item(1);
		MenuItem badge = item(31);
		assertTrue("badge above the play rows", badge.y + badge.height <= play.y);
		assertTrue("practice row under play row", practice.y >= play.y + play.height && practice.x == play.x);
		MenuItem[] tools = { item(4), item(5), item(6) };
		for (int i = 0; i < tools.length; i++) {
			assertTrue("tool " + tools[i].action, tools[i].visible && tools[i].selectable && tools[i].y >= practice.y + practice.height);
			assertTrue("tools in one row, left to right", i == 0 || tools[i].y == tools[0].y && tools[i].x >= tools[i - 1].x + tools[i - 1].width);
		}

		// The points are drawn in the title bar left of the rating bar at 45% of the width.
		int points = JewelGame.getCounter(2);
		// Only the title bar left of 45% of the width may change with the points. The other two
		// rectangles cover the rest of the screen.
		int w = TextUtil.percent(45, Device.getWidth());
		int h = MainMenuScreen.getTitleHeight();
		Image before = GameDriver.render();
		JewelGame.setCounter(2, 8, false);
		Image other = GameDriver.render();
		JewelGame.setCounter(2, points, false);
		assertFalse("other points draw otherwise", Pixels.same(before, other, 0, 0, w, h));
		assertTrue("the rest of the menu stays", Pixels.same(before, other, w, 0, Device.getWidth() - w, Device.getHeight())
				&& Pixels.same(before, other, 0, h, w, Device.getHeight() - h));
		assertTrue("the same points draw the same", Pixels.same(before, GameDriver.render()));
	}

	@Test
	public void d_helpPagesLeadBackToMainMenu() {
		// The button tapped on help pages 16, 17 and 18; each tap opens the next page, up to 19.
		int[] next = { 27, 28, 29 };
		GameDriver.tapItem(1, 4);
		for (int i = 0; i < next.length; i++) {
			assertEquals(16 + i, BaseScreen.getScreen());
			if (i == 1) {
				// the second page centres its two pictures in the page
				Image page = GameDriver.render();
				for (int id = 52; id <= 53; id++) {
					int[] at = Pixels.find(page, Resources.getImage(id));
					// Centred means x = (width − image width) >> 1, e.g. 70 for a 100-wide picture
					// on a 240-wide screen, within 1 pixel.
					assertEquals("picture " + id, Device.getWidth() - Resources.getImageWidth(id) >> 1, at[0], 1);
				}
			}
			GameDriver.tapItem(1, next[i]);
		}
		assertEquals(19, BaseScreen.getScreen());
		// the last page's button is the action that help left pending: back to the menu
		GameDriver.tapItem(1, 14);
		assertEquals(9, BaseScreen.getScreen());
	}

	@Test
	public void e_recordsShowTheMedalsAndReturn() {
		GameDriver.tapItem(1, 6);
		assertEquals(20, BaseScreen.getScreen());
		Image screen = GameDriver.render();
		int lastY = -1;
		for (int i = 0; i < 3; i++) {
			int[] at = Pixels.find(screen, Resources.getImage(BubbleShooter.recordIds[i]));
			assertNotNull("medal " + i + " shown", at);
			assertTrue("medals top to bottom", at[1] > lastY);
			lastY = at[1];
		}
		GameDriver.tapItem(1, 14);
		assertEquals(9, BaseScreen.getScreen());
	}

	@Test
	public void f_badgePopupBlocksTheMenuUntilOk() {
		MenuItem badge = item(31);
		// focus the badge as the tap will, without firing it
		GameDriver.canvas.pointerPressed(badge.x + 2, badge.y + 2);
		GameDriver.canvas.pointerReleased(0, Device.getHeight() - 1);
		GameDriver.frames(1);
		Image menu = GameDriver.render();

		GameDriver.tapItem(1, 31);
		assertTrue(Popup.isOpen());
		Image open = showPopup();
		// The box is centred, so its left border sits at half of the width that percent(90, width)
		// leaves.
		int boxX = Device.getWidth() - TextUtil.percent(90, Device.getWidth()) >> 1;
		int y = Device.getHeight() / 2;
		assertEquals("box border", 0xFFFFFF, Pixels.rgb(open, boxX, y, 1, 1)[0]);
		assertEquals("box inside", 0x202840, Pixels.rgb(open, boxX + 2, y, 1, 1)[0]);

		// a tap on the play row inside the box, off the OK button
		int bottom = y;
		// Walks down the white border column to find the box's bottom edge.
		while (Pixels.rgb(open, boxX, bottom + 1, 1, 1)[0] == 0xFFFFFF) {
			bottom++;
		}
		MenuItem ok = GameDriver.item(3, 0);
		MenuItem play = item(0);
		// Below the OK button, yet on the play row and inside the box.
		int tapY = Math.max(play.y, ok.y + ok.height);
		assertTrue("the play row shows inside the box", tapY < Math.min(bottom, play.y + play.height));
		int points = JewelGame.getCounter(2);
		GameDriver.tap(play.x + play.width / 2, tapY);
		assertTrue(Popup.isOpen());
		assertEquals(9, BaseScreen.getScreen());
		// The blocked tap started no round and spent no points.
		assertFalse(JewelGame.isBonusActive());
		assertEquals(points, JewelGame.getCounter(2));

		GameDriver.tapItem(3, -1);
		assertFalse(Popup.isOpen());
		assertTrue("the menu as before the popup", Pixels.same(menu, GameDriver.render()));
	}

	@Test
	public void g_linksRequestTheirUrls() throws Exception {
		// URL-3 and URL-4 are the expected targets of the actions 25 and 26.
		Properties jad = new Properties();
		FileInputStream in = new FileInputStream("game.jad");
		jad.load(in);
		in.close();
		urls.removeAllElements();
		GameDriver.tapItem(1, 5);
		awaitUrls(1);
		// no screen shows the app links 25 and 26; their action ids go through the same dispatch
		BaseScreen.dispatch(25);
		awaitUrls(2);
		BaseScreen.dispatch(26);
		awaitUrls(3);
		// The order the requests were made in: the tool 5 link, then 25, then 26.
		assertEquals("[http://m.portal.example, " + jad.getProperty("URL-3") + ", " + jad.getProperty("URL-4") + "]", urls.toString());
		assertEquals(9, BaseScreen.getScreen());
	}
}
