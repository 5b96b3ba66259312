package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu entry: a sprite cell, optionally with a text or rows of elements on it.
 * x == -2 centres the item on the screen. Fired, it calls its listener with the data set by
 * setData, or without listener BaseScreen.dispatch(action).
 */
public class MenuItem
{
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible = true;
	/** Floating items are left out of the automatic up/down links. */
	public boolean floating;
	/** Negative values grow the touch area by that much on each side. */
	public int touchOffset;
	public boolean focused;
	public boolean selectable = true;
	public ItemListener listener;
	public MenuItem linked;
	public MenuItem up;
	public MenuItem down;
	public int action;

	SpriteFrame frame;
	private BitmapFont font;
	private String text;
	private ElementRow[] rows;
	private int dataRow;
	private int dataColumn;
	private int dataTag;

	public MenuItem(int x, int y, SpriteFrame frame)
	{
		this(x, y, frame, -1, null, null);
	}

	public MenuItem(int x, int y, SpriteFrame frame, int action)
	{
		this(x, y, frame, action, null, null);
	}

	public MenuItem(int x, int y, SpriteFrame frame, int action, BitmapFont font, int textId)
	{
		this(x, y, frame, action, font, Resources.getText(textId));
	}

	public MenuItem(int x, int y, SpriteFrame frame, int action, BitmapFont font, String text)
	{
		this.frame = frame;
		this.action = action;
		this.font = font;
		this.text = text;
		place(x, y);
	}

	/** Rows only: the item is as big as its rows and draws them from x. */
	public MenuItem(int x, int y, ElementRow[] rows, int action)
	{
		this.rows = rows;
		this.action = action;
		place(x, y);
	}

	/** Rows on a button cell, placed by the frame's align. */
	public MenuItem(ElementRow[] rows, int x, int y, SpriteFrame frame, int action)
	{
		this.rows = rows;
		this.frame = frame;
		this.action = action;
		place(x, y);
	}

	private void place(int x, int y)
	{
		if (frame != null) {
			width = frame.getWidth();
			height = frame.getHeight();
		} else if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] != null) {
					width = Math.max(width, rows[i].width);
					height += rows[i].height;
				}
			}
		} else if (text != null && font != null) {
			width = font.stringWidth(text);
			height = font.getHeight();
		}
		this.x = x == -2 ? Device.getWidth() - width >> 1 : x;
		this.y = y;
	}

	/** getValue(0) is the frame's cell, -1 without frame. */
	public int getValue(int n)
	{
		return frame == null ? -1 : frame.index;
	}

	public void setFrame(SpriteFrame frame)
	{
		this.frame = frame;
	}

	public void setEnabled(boolean enabled)
	{
		selectable = enabled;
	}

	/** The listener gets them as onItemAction(item, column, row, tag, true). */
	public void setData(int row, int column, int tag)
	{
		dataRow = row;
		dataColumn = column;
		dataTag = tag;
	}

	void fire()
	{
		if (listener != null) {
			listener.onItemAction(this, dataColumn, dataRow, dataTag, true);
		} else if (action != -1) {
			BaseScreen.dispatch(action);
		}
	}

	boolean contains(int px, int py)
	{
		return px >= x + touchOffset && px < x + width - touchOffset
				&& py >= y + touchOffset && py < y + height - touchOffset;
	}

	void draw(Graphics g, int dx, int dy)
	{
		if (!visible) {
			return;
		}
		int px = x + dx;
		int py = y + dy;
		if (frame != null) {
			int cell = frame.index;
			// a focused button shows the sheet's next cell
			if (focused && frame.mode == 2 && cell >= 0 && cell + 1 < frame.columns * frame.rows) {
				cell++;
			}
			frame.draw(g, cell, px, py);
			if (focused && frame.mode != 2) {
				g.setColor(0xFFFFFF);
				g.drawRect(px, py, width - 1, height - 1);
			}
		}
		if (text != null && font != null) {
			font.drawString(g, text, px + (width - font.stringWidth(text) >> 1), py + (height - font.getHeight() >> 1));
		}
		if (rows != null) {
			drawRows(g, px, py);
		}
	}

	private void drawRows(Graphics g, int px, int py)
	{
		int total = 0;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null) {
				total += rows[i].height;
			}
		}
		int ry = py + (height - total >> 1);
		for (int i = 0; i < rows.length; i++) {
			ElementRow row = rows[i];
			if (row == null) {
				continue;
			}
			int rx = px;
			if (frame != null) {
				rx = frame.align == 2 ? px + (width - row.width >> 1) : px + (height >> 2);
			}
			row.draw(g, rx, ry);
			ry += row.height;
		}
	}
}
