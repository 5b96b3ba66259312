package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * Which screen shows, the clock, the per-frame update, the painting of the menu screens and the
 * one dispatch of item actions. Screen 8 is the round; 9 the main menu; 22 the language choice.
 */
public class BaseScreen {
	static final int FRAMES_PER_SECOND = 20;
	/**
	 * The last action set as pending, for screens that read it after it was consumed.
	 */
	public static int lastAction = -1;
	/**
	 * True while the MIDlet runs, false while it is paused.
	 */
	static boolean active;
	private static boolean interactive;
	private static int screen;
	private static int frames;

	public static int getScreen() {
		return screen;
	}

	/**
	 * Leaving the round's screen releases the round. The new screen's lists are built at once; it
	 * takes pointer input from the next frame on.
	 */
	public static void setScreen(int id) {
		if (screen == 8 && id != 8) {
			BubbleShooter.releaseGame();
		}
		screen = id;
		interactive = false;
		MainMenuScreen.layoutCurrentScreen();
		if (id >= 16 && id <= 19) {
			MainMenuScreen.showMenu(id);
		}
		Device.clearCache();
	}

	public static boolean isActive() {
		return active;
	}

	public static boolean isInteractive() {
		return interactive;
	}

	public static void setLanguage(int index) {
		Resources.loadLanguage(index);
	}

	/**
	 * Mode 1 is the main menu.
	 */
	public static void setMode(int mode) {
		if (mode == 1) {
			setScreen(9);
		}
	}

	/**
	 * @return a count that goes up once a second of play
	 */
	public static int getClockTick() {
		return frames / FRAMES_PER_SECOND;
	}

	public static int getClockMinutes() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public static int getClockSeconds() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}

	/**
	 * Starts the round on the game screen.
	 */
	public static void goBack() {
		setScreen(8);
		BubbleShooter.startGame();
	}

	static void update() {
		frames++;
		Sound.update();
		JewelGame.updateTimer();
		MainMenuScreen.tickProgress();
		if (screen == 8) {
			BubbleShooter.updateFrame();
		} else {
			if (screen >= 16 && screen <= 19) {
				MainMenuScreen.handleScrollInput();
			}
			MainMenuScreen.refreshMenus();
			JewelGame.updateNavigation();
		}
		interactive = true;
	}

	/**
	 * Runs a fired item's action. Play (0) holds 10 points and a life for the round and opens the
	 * shop; practice (1) holds a life and starts the round. Every other action goes to the menus,
	 * the shop and the round, whose ids do not overlap.
	 */
	public static void dispatch(int action) {
		switch (action) {
		case 0:
			if (JewelGame.spendLife(false) && JewelGame.spendPoints(10, false, 14)) {
				BubbleShooter.setDifficulty(2);
				JewelGame.setBonus(true, 10, 1);
				setScreen(14);
			}
			return;
		case 1:
			if (JewelGame.spendLife(false)) {
				BubbleShooter.setDifficulty(1);
				JewelGame.setBonus(true, 0, 1);
				goBack();
			}
			return;
		default:
			MainMenuScreen.handleAction(action);
			JewelGame.onCommand(action);
			BubbleShooter.onKey(action);
			return;
		}
	}

	public static void paintScreen(Graphics g) {
		g.setColor(0x102040);
		g.fillRect(0, 0, Device.getWidth(), Device.getHeight());
		if (screen == 8) {
			return;
		}
		MainMenuScreen.drawBorderLines(g, MainMenuScreen.getTopOffset(), Device.getHeight(), true, true);
		switch (screen) {
		case 9:
			MainMenuScreen.drawSettingsPanel(g);
			MainMenuScreen.drawHeader(g);
			break;
		case 10:
			MainMenuScreen.drawFooter(g);
			break;
		case 11:
			MainMenuScreen.drawInfoPanel(g);
			break;
		case 12:
			MainMenuScreen.drawHelpText(g);
			break;
		case 13:
			MainMenuScreen.drawSettingsPanel(g);
			MainMenuScreen.drawStatusPanel(g);
			break;
		case 14:
			MainMenuScreen.drawSettingsPanel(g);
			JewelGame.paint(g, 1);
			ItemList.draw(g, MainMenuScreen.getList(1), -1, -1, -1, -1, -1, 0, 0);
			JewelGame.paint(g, 2);
			break;
		case 15:
			MainMenuScreen.drawStatsPanel(g);
			break;
		case 16:
		case 17:
		case 18:
		case 19:
			MainMenuScreen.drawScrollArea(g);
			break;
		case 20:
			MainMenuScreen.drawTopSection(g);
			break;
		case 21:
			MainMenuScreen.drawAboutRows(g);
			break;
		case 22:
			MainMenuScreen.drawLanguageTitle(g);
			break;
		case 23:
			MainMenuScreen.drawVersionInfo(g);
			break;
		default:
			break;
		}
		// The shop and the help pages draw their items themselves, between their own layers.
		if (screen != 14 && (screen < 16 || screen > 19)) {
			ItemList.draw(g, MainMenuScreen.getList(1), -1, -1, -1, -1, -1, 0, 0);
		}
		if (Popup.isOpen()) {
			Popup.paint(g);
			ItemList.draw(g, MainMenuScreen.getList(3), -1, -1, -1, -1, -1, 0, 0);
		}
	}
}
