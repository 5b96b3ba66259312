package unnamed;

/**
 * Told when a MenuItem fires. For an item given data with setData(a, b, c) the call is
 * onItemAction(item, b, a, c, true).
 */
public interface ItemListener
{
	void onItemAction(MenuItem item, int n, int n2, int n3, boolean fired);
}
