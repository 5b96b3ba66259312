package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The one message box: an optional icon and title, wrapped text and an OK button in list 3.
 * It grows open over a few frames in paint and takes input once fully shown (isReady).
 */
public final class Popup implements ItemListener
{
	private static final int STEPS = 4;

	private static Popup instance;
	private static boolean open;
	private static int step;
	/** 2 = icon at the left of the title, other values = icon and title centred above the text. */
	private static int layout;
	private static SpriteFrame icon;
	private static String title;
	private static Vector lines;
	/** The item that opened the popup; it gets the focus back on close. */
	private static MenuItem sender;
	private static int boxX;
	private static int boxY;
	private static int boxW;
	private static int boxH;
	private static int pad;
	private static int headH;
	private static boolean pressedOutside;
	/** The OK button in list 3, shown once the box has grown. */
	private static MenuItem okButton;

	private Popup()
	{
	}

	/** A message without title; iconIndex >= 0 picks the icon's cell. */
	public static void show(SpriteFrame icon, int layout, int iconIndex, String text)
	{
		showInfo(icon, layout, iconIndex, text, null, null);
	}

	public static void showInfo(SpriteFrame frame, int mode, int iconIndex, String text, String heading, MenuItem from)
	{
		icon = frame;
		if (icon != null && iconIndex >= 0) {
			icon.index = iconIndex;
		}
		layout = mode;
		title = heading;
		sender = from;
		layoutBox(text == null ? "" : text);

		// the OK button closes the popup through this listener
		if (instance == null) {
			instance = new Popup();
		}
		SpriteFrame style = new SpriteFrame(32);
		style.mode = 2;
		style.rows = 1;
		style.columns = 4;
		int buttonY = boxY + boxH - pad - style.getHeight();
		okButton = new MenuItem(-2, buttonY, style, -1, BitmapFont.get(0), Resources.getText(109));
		okButton.listener = instance;
		okButton.visible = false;
		MainMenuScreen.initList(3);
		MainMenuScreen.addItem(okButton, 3);

		pressedOutside = false;
		step = 0;
		open = true;
	}

	private static void layoutBox(String text)
	{
		int w = Device.getWidth();
		pad = TextUtil.percent(5, w);
		boxW = TextUtil.percent(90, w);
		boxX = w - boxW >> 1;
		int inner = boxW - (pad << 1);

		int iconH = icon == null ? 0 : icon.getHeight();
		int titleH = title == null ? 0 : BitmapFont.get(0).getHeight();
		headH = layout == 2 ? Math.max(iconH, titleH) : iconH + titleH;

		BitmapFont font = BitmapFont.get(2);
		lines = new Vector();
		TextUtil.wrap(lines, font, text, inner);
		int textH = TextUtil.drawLinesIn(null, lines, font, 0, 0, inner);

		boxH = pad + headH + (headH > 0 ? pad >> 1 : 0) + textH + pad + Device.getSpriteHeight(32, 1) + pad;
		boxY = Math.max(0, Device.getHeight() - boxH >> 1);
	}

	public static boolean isOpen()
	{
		return open;
	}

	/** True once the box has fully grown. */
	public static boolean isReady()
	{
		return open && step >= STEPS;
	}

	/** Presses outside the box are swallowed; a tap (press and release) outside closes it. */
	public static void onPointer(int type, int x, int y)
	{
		if (!open) {
			return;
		}
		boolean inside = x >= boxX && x < boxX + boxW && y >= boxY && y < boxY + boxH;
		if (type == 1) {
			pressedOutside = !inside;
		} else if (type == 3) {
			if (pressedOutside && !inside) {
				close();
			}
			pressedOutside = false;
		}
	}

	/** Draws the box; BaseScreen draws list 3 (the OK button) over it. */
	public static void paint(Graphics g)
	{
		if (!open) {
			return;
		}
		if (step < STEPS && ++step == STEPS && okButton != null) {
			okButton.visible = true;
			ItemList.setSelection(MainMenuScreen.getList(3), 1);
		}
		int h = boxH * step / STEPS;
		int top = boxY + (boxH - h >> 1);
		g.setColor(0x202840);
		g.fillRect(boxX, top, boxW, h);
		g.setColor(0xFFFFFF);
		g.drawRect(boxX, top, boxW - 1, h - 1);
		if (step < STEPS) {
			return;
		}

		BitmapFont titleFont = BitmapFont.get(0);
		int y = boxY + pad;
		int iconW = icon == null ? 0 : icon.getWidth();
		int iconH = icon == null ? 0 : icon.getHeight();
		if (layout == 2) {
			int x = boxX + pad;
			if (icon != null) {
				icon.draw(g, icon.index, x, y + (headH - iconH >> 1));
				x += iconW + (pad >> 1);
			}
			if (title != null) {
				titleFont.drawString(g, title, x, y + (headH - titleFont.getHeight() >> 1));
			}
		} else {
			if (icon != null) {
				icon.draw(g, icon.index, boxX + (boxW - iconW >> 1), y);
			}
			if (title != null) {
				titleFont.drawString(g, title, boxX + (boxW - titleFont.stringWidth(title) >> 1), y + iconH);
			}
		}
		if (headH > 0) {
			y += headH + (pad >> 1);
		}
		TextUtil.drawLinesIn(g, lines, BitmapFont.get(2), y, boxX + pad, boxW - (pad << 1));
	}

	/** The OK button fired. */
	public void onItemAction(MenuItem item, int column, int row, int tag, boolean fired)
	{
		if (fired) {
			close();
		}
	}

	private static void close()
	{
		open = false;
		step = 0;
		lines = null;
		icon = null;
		title = null;
		okButton = null;
		MainMenuScreen.initList(-2);
		MenuItem from = sender;
		sender = null;
		Vector list = MainMenuScreen.getList(1);
		if (from != null && list != null && list.contains(from)) {
			ItemList.setSelection(list, list.indexOf(from) + 1);
		}
	}
}
