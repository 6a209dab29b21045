import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The in-game menu (continue, settings, help, end game) and the in-game map. */
public class InGameMenuTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	/** New game, story, map, weapon and skill select by keys, then the tutorial closes as its script ends it. */
	static void enterLevel(GameRun game) throws Exception {
		game.key(GameRun.FIRE);
		for (int i = 0; i < 40 && game.intOf("GameCanvas.gameState") != 4; i++) {
			game.key(game.intOf("GameCanvas.gameState") == 8 ? GameRun.RIGHT_SOFT : GameRun.FIRE);
			GameRun.frames(8);
		}
		assertTrue("the level starts", game.waitFor("GameCanvas.gameState", 4, 20));
		game.set("DemoController.fadeState", 1);
		assertTrue("the tutorial ends", game.waitFor("GameCanvas.demoMode", 0, 10));
	}

	private void expect(int currentState, int pausePage) throws Exception {
		GameRun.frames(3);
		assertEquals(currentState, game.intOf("GameCanvas.currentState"));
		if (currentState == 2) assertEquals(pausePage, game.intOf("GameCanvas.pausePage"));
	}

	@Test
	public void menuItemsAndMap() throws Exception {
		game = GameRun.toMainMenu();
		enterLevel(game);
		game.key(GameRun.LEFT_SOFT);
		GameRun.frames(30);
		expect(2, 0);
		int[] pixel = new int[1];
		game.screen().getRGB(pixel, 0, 1, 60, 190, 1, 1);
		assertNotEquals("the menu shows over the darkened scene", 0, pixel[0] & 0xffffff);

		game.key(GameRun.DOWN);
		game.key(GameRun.FIRE);
		expect(2, 3); // settings: vibration row off, back
		game.key(GameRun.DOWN);
		game.key(GameRun.RIGHT);
		game.key(GameRun.RIGHT_SOFT);
		expect(2, 0);
		assertEquals(0, game.intOf("GameCanvas.vibrationEnabled"));

		game.key(GameRun.DOWN);
		game.key(GameRun.FIRE);
		expect(2, 4); // help scrolls
		game.key(GameRun.DOWN);
		assertEquals(1, GameRun.of(game.current(), "scrollOffset"));
		game.key(GameRun.RIGHT_SOFT);

		game.key(GameRun.UP);
		game.key(GameRun.UP);
		game.key(GameRun.FIRE);
		expect(0, 0); // continue
		game.key(GameRun.RIGHT_SOFT);
		expect(6, 0); // the map, closed by a key
		game.key(GameRun.FIRE);
		expect(0, 0);

		game.key(GameRun.LEFT_SOFT);
		GameRun.frames(30);
		for (int i = 0; i < 3; i++) game.key(GameRun.DOWN);
		game.key(GameRun.FIRE);
		expect(2, 6); // end game: confirm
		game.key(GameRun.FIRE);
		assertTrue("back to the main menu", game.waitFor("GameCanvas.gameState", 3, 5));
	}
}
