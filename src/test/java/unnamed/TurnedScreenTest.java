package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first rounds of a run, on a screen turned on its side and then upright: the second board has
 * more rows than any before it. Its own JVM, so no round of another test came first.
 */
public class TurnedScreenTest {
	@Test
	public void roundAfterTurningTheScreenUprightPlaysOnItsTallerBoard() throws Exception {
		GameDriver.toMainMenu();
		int rows;
		GameDriver.resize(320, 240);
		try {
			Board.start(false);
			rows = Board.intField("rowCount");
			Board.clear();
			Board.row(0, 2);
			Board.shoot(4, 160, 100);
			Board.settle();
			GameDriver.leaveRound();
		} finally {
			GameDriver.resize(240, 320);
		}
		Board.start(false);
		assertTrue(Board.intField("rowCount") > rows);
		Board.clear();
		Board.row(0, 2);
		Board.shoot(4, 120, 100);
		Board.settle();
		assertEquals(Board.intField("rowCount"), ((byte[][]) Board.get("gridState"))[0].length);
	}
}
