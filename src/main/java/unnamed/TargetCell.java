package unnamed;

/**
 * A board cell found under a point: its tile, kind, column and row (-1 when off the board).
 */
public final class TargetCell {
	public Tile tile;
	public byte kind;
	public int row;
	public int col;
}
