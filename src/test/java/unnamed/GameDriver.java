package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the real GameMIDlet once per test JVM in MicroEmulator's Headless (records in memory),
 * stops the canvas thread so each test steps the frames itself, and drives the canvas with keys
 * and pointer events as a user would.
 */
final class GameDriver {
	static MIDlet midlet;
	static Device.View canvas;

	static void start() throws Exception {
		startSized(240, 320);
	}

	/** Runs frames as the canvas thread does: each frame's update, then its paint. */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			Device.frame();
			render();
		}
	}

	/** Presses and releases the key of a Canvas game action, then runs a frame. */
	static void key(int gameAction) {
		int code = canvas.getKeyCode(gameAction);
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		frames(1);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
		frames(1);
	}

	/** Taps the middle of the visible item with this action in list 1 (or the popup's list 3). */
	static void tapItem(int listId, int action) {
		MenuItem item = ItemList.findById(MainMenuScreen.getList(listId), action);
		if (item == null) {
			throw new AssertionError("no item " + action + " on screen " + BaseScreen.getScreen());
		}
		tap(item.x + item.width / 2, item.y + item.height / 2);
	}

	static MenuItem item(int listId, int index) {
		Vector list = MainMenuScreen.getList(listId);
		return (MenuItem) list.elementAt(index);
	}

	/** Paints the current screen with the canvas's own paint, into an off-screen image. */
	static Image render() {
		Image image = Image.createImage(Device.getWidth(), Device.getHeight());
		canvas.paint(image.getGraphics());
		return image;
	}

	/** From the language screen to the main menu, in English. */
	static void toMainMenu() throws Exception {
		start();
		if (BaseScreen.getScreen() == 22) {
			tap(item(1, 1).x + 5, item(1, 1).y + 5);
		}
		frames(1);
	}

	/** Like start, on a screen of another size; a help page scrolls only where it is longer than its view, e.g. at 240x640. */
	static synchronized void startSized(int width, int height) throws Exception {
		if (midlet != null) {
			return;
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "game.jad",
				"--resizableDevice", "" + width, "" + height, "unnamed.GameMIDlet" });
		for (int i = 0; i < 200 && BaseScreen.getScreen() != 22; i++) {
			Thread.sleep(50);
		}
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = (Device.View) Display.getDisplay(midlet).getCurrent();
		Device.stop();
		Thread.sleep(200);
		frames(1);
	}

	/** Resizes the emulator's screen, as its resize dialog does (or a phone turned on its side). */
	static void resize(int width, int height) {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle shown = display.getDisplayRectangle();
		display.setDisplayRectangle(new Rectangle(shown.x, shown.y, width, height));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
	}

	/** Runs frames until screen id shows, at most max. */
	static void untilScreen(int id, int max) {
		for (int i = 0; i < max && BaseScreen.getScreen() != id; i++) {
			frames(1);
		}
		if (BaseScreen.getScreen() != id) {
			throw new AssertionError("screen " + BaseScreen.getScreen() + " after " + max + " frames, not " + id);
		}
	}

	/** In a round: taps its menu button once the board has dropped in, back to the main menu. */
	static void leaveRound() {
		MenuItem menu = ItemList.findById(MainMenuScreen.getList(8), 7);
		for (int i = 0; i < 400 && !menu.visible; i++) {
			frames(1);
		}
		tap(menu.x + menu.width / 2, menu.y + menu.height / 2);
	}
}
