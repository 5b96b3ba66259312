package unnamed;

/**
 * Told when a MenuItem fires. For an item given data with setData(row, column, tag) the call is
 * onItemAction(item, column, row, tag, true).
 */
public interface ItemListener
{
	void onItemAction(MenuItem item, int column, int row, int tag, boolean fired);
}
