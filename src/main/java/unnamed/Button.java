package unnamed;

/**
 * A MenuItem on sheet 34 (14 columns, 1 row) with a normal and a selected cell.
 * textId -1 = no text.
 */
public class Button extends MenuItem
{
	private final int normalIndex;
	private final int selectedIndex;

	public Button(int x, int y, int normalIndex, int selectedIndex, int textId, int action)
	{
		super(x, y, sheetCell(normalIndex), action, BitmapFont.get(0), textId == -1 ? null : Resources.getText(textId));
		this.normalIndex = normalIndex;
		this.selectedIndex = selectedIndex;
	}

	private static SpriteFrame sheetCell(int index)
	{
		SpriteFrame f = new SpriteFrame(34);
		f.columns = 14;
		f.rows = 1;
		f.mode = 1;
		f.index = index;
		return f;
	}

	public void setSelected(boolean selected)
	{
		setFrame(sheetCell(selected ? selectedIndex : normalIndex));
	}
}
