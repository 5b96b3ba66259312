package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * At 240x320 every help page fits its view; on a 240x640 screen the first page is longer than
 * its view and scrolls. The checks compare the page's view area (right of the bouncing arrows)
 * between renders.
 */
public class HelpScrollTest {
	private static int viewX;
	private static int viewY;
	private static int viewW;
	private static int viewH;

	@BeforeClass
	public static void startTall() throws Exception {
		GameDriver.startSized(240, 640);
		GameDriver.toMainMenu();
		int width = Resources.getImageWidth(28) - (BitmapFont.get(0).getHeight() << 1);
		int arrows = 1 + MainMenuScreen.getItemHeight();
		viewX = Math.max(Device.getWidth() - width >> 1, arrows) + 1;
		viewW = (Device.getWidth() + width >> 1) - 1 - viewX;
		// the view starts below the page's subtitle and ends above the page's button
		viewY = MainMenuScreen.getTopOffset() + TextUtil.percent(3, Device.getHeight()) + 2 * BitmapFont.get(2).getHeight();
		viewH = TextUtil.percent(90, Device.getHeight()) - TextUtil.percent(20, MainMenuScreen.getButtonWidth()) - viewY;
	}

	@Before
	public void onFirstHelpPage() {
		if (BaseScreen.getScreen() != 9) {
			BaseScreen.dispatch(14);
			GameDriver.frames(1);
		}
		GameDriver.tapItem(1, 4);
		assertEquals(16, BaseScreen.getScreen());
	}

	private static int moved(Image from, Image to) {
		return Pixels.shiftUp(from, to, viewX, viewY, viewW, viewH, viewH / 2);
	}

	@Test
	public void downKeyScrollsLongPageAndUpKeyBack() {
		Image top = GameDriver.render();
		GameDriver.key(Canvas.DOWN);
		Image down = GameDriver.render();
		assertTrue("DOWN moves the page up", moved(top, down) > 0);
		GameDriver.key(Canvas.UP);
		assertTrue("UP brings it back", Pixels.same(top, GameDriver.render(), viewX, viewY, viewW, viewH));
		GameDriver.tapItem(1, 27);
		assertEquals(17, BaseScreen.getScreen());
	}

	@Test
	public void dragUpScrollsLongPage() {
		Image top = GameDriver.render();
		int x = Device.getWidth() / 2;
		int y = viewY + viewH / 2;
		GameDriver.canvas.pointerPressed(x, y);
		GameDriver.frames(1);
		for (int i = 1; i <= 4; i++) {
			GameDriver.canvas.pointerDragged(x, y - 10 * i);
			GameDriver.frames(1);
		}
		GameDriver.canvas.pointerReleased(x, y - 40);
		GameDriver.frames(1);
		assertEquals(16, BaseScreen.getScreen());
		assertTrue("a drag up moves the page up", moved(top, GameDriver.render()) > 0);
	}
}
