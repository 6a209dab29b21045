/*
 * Starts a fresh game and follows it from the logos to the music question (gameState 1), presses
 * the left soft key until that state is left, then waits through the logo roll (13) to the main
 * menu (3) on page 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The logos, the music question, the logo roll and the main menu. */
public class StartTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void logosThenLogoRollThenMainMenu() throws Exception {
		game = new GameRun();
		assertTrue("logos lead to the music question", game.waitFor("GameCanvas.gameState", 1, 10));
		game.keyUntilLeft(GameRun.LEFT_SOFT, "GameCanvas.gameState", 1);
		assertTrue("the logo roll plays", game.waitFor("GameCanvas.gameState", 13, 5));
		assertTrue("the main menu follows", game.waitFor("GameCanvas.gameState", 3, 20));
		assertEquals(0, game.intOf("GameCanvas.mainMenuPage"));
	}
}
