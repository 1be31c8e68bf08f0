/**
 * A mutable pair of a column and a row, held as shorts.
 */
public final class CellPoint {
	public short col, row;
}
