package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.start();
	}

	@Test
	public void languageOpensMainMenu() throws Exception {
		assertEquals(22, BaseScreen.getScreen());
		GameDriver.render();
		GameDriver.toMainMenu();
		assertEquals(9, BaseScreen.getScreen());
		GameDriver.render();
	}
}
