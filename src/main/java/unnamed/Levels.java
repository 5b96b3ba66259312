package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Level files, /levels/<number>.txt, plain text:
 * <pre>
 * 20 12                     columns and rows
 * 0 20304050607020304050   per row: its flag (1 = shifted, tiles on odd columns), a space,
 * 1 03040506070203040500   then one digit per column, the tile kind (0 = empty)
 * </pre>
 */
public final class Levels {

	public static String nameOf(int levelNumber) {
		return "/levels/" + levelNumber + ".txt";
	}

	/**
	 * @return [Integer columns, Integer rows, String grid (the rows' digits one after another),
	 *         boolean[] rowFlags (rows + 1 long: the board adds an empty row, shifted the other
	 *         way from the last)], or null if the file is missing or malformed
	 */
	public static Vector loadLevel(String name) {
		String text = readText(name);
		if (text == null) {
			return null;
		}
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				String line = text.substring(start, i).trim();
				if (line.length() > 0) {
					lines.addElement(line);
				}
				start = i + 1;
			}
		}
		try {
			String head = (String)lines.elementAt(0);
			int space = head.indexOf(' ');
			int columns = Integer.parseInt(head.substring(0, space).trim());
			int rows = Integer.parseInt(head.substring(space + 1).trim());
			if (columns < 1 || rows < 1 || lines.size() < rows + 1) {
				return null;
			}
			StringBuffer grid = new StringBuffer();
			boolean[] rowFlags = new boolean[rows + 1];
			for (int k = 0; k < rows; k++) {
				String line = (String)lines.elementAt(k + 1);
				String cells = line.substring(1).trim();
				if (cells.length() != columns) {
					return null;
				}
				rowFlags[k] = line.charAt(0) == '1';
				grid.append(cells);
			}
			rowFlags[rows] = !rowFlags[rows - 1];

			Vector level = new Vector();
			level.addElement(new Integer(columns));
			level.addElement(new Integer(rows));
			level.addElement(grid.toString());
			level.addElement(rowFlags);
			return level;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return kinds by [column][row]; rows past the end of grid are empty
	 */
	public static byte[][] parseGrid(String grid, int columns, int rowCount) {
		byte[][] kinds = new byte[columns][rowCount];
		for (int k = 0; k < rowCount; k++) {
			for (int i = 0; i < columns; i++) {
				int index = k * columns + i;
				if (index < grid.length()) {
					char c = grid.charAt(index);
					if (c >= '0' && c <= '9') {
						kinds[i][k] = (byte)(c - '0');
					}
				}
			}
		}
		return kinds;
	}

	private static String readText(String name) {
		InputStream in = null;
		try {
			in = Levels.class.getResourceAsStream(name);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
