import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** New game from the main menu, the story's pictures, then the world map with only level 0 open. */
public class NewGameTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void newGameTellsTheStoryThenOpensTheWorldMap() throws Exception {
		game = GameRun.toMainMenu();
		game.key(GameRun.FIRE);
		assertTrue("new game starts the story", game.waitFor("GameCanvas.gameState", 8, 5));
		for (int step = 1; step <= 3; step++) {
			assertTrue("story picture " + step, game.waitFor("GameCanvas.demoStep", step, 8));
			// the picture covers the middle of the otherwise black story screen
			int[] px = new int[1];
			game.screen().getRGB(px, 0, 1, 120, 100, 1, 1);
			assertNotEquals("story picture " + step + " is drawn", 0, px[0] & 0xffffff);
		}
		assertTrue("the story ends on the world map's help", game.waitFor("GameCanvas.gameState", 12, 10));
		assertEquals(9, game.intOf("GameCanvas.returnScreen"));
		game.key(GameRun.FIRE);
		assertTrue(game.waitFor("GameCanvas.gameState", 9, 5));
		assertArrayEquals(new byte[] { 0, -1, -1, -1, -1, -1, -1, -1 }, (byte[]) game.get("GameCanvas.levelStates"));
		assertEquals(0, game.intOf("GameCanvas.levelIndex"));
		assertEquals("the tutorial is still ahead", 1, game.intOf("GameCanvas.demoMode"));
	}
}
