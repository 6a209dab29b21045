import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A new game's first level opens with the tutorial's script, its dialog and key steps; skip leaves it. */
public class TutorialTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void scriptRunsWithDialogAndSkipLeavesIt() throws Exception {
		game = GameRun.toMainMenu();
		game.key(GameRun.FIRE);
		assertTrue("the story", game.waitFor("GameCanvas.gameState", 8, 5));
		game.key(GameRun.RIGHT_SOFT);
		fireUntil(10); // the map and the weapon screens, each after its help; weapon 3 is taken
		game.key(GameRun.RIGHT);
		assertTrue(game.waitFor("GameCanvas.selectedWeapon", 3, 5));
		fireUntil(7); // then the medal screen to the first level
		assertTrue(game.waitFor("GameCanvas.gameState", 4, 15));
		assertEquals("the tutorial's script", 23, game.intOf("DemoController.demoId"));
		assertTrue("its first dialog", game.waitFor("GameCanvas.dialogActive", 1, 10));
		assertFalse(((String) game.get("GameCanvas.messageLine")).isEmpty());
		closeDialog();
		assertEquals("5 closes the dialog", 0, game.intOf("GameCanvas.dialogActive"));
		assertTrue("a key step", game.waitFor("DemoController.waitingKey", 1, 10));
		assertEquals("asks for up", 1, game.intOf("DemoController.targetKey"));
		int step = game.intOf("DemoController.step");
		game.key(GameRun.UP);
		assertTrue("up completes it", game.intOf("DemoController.step") > step);
		closeDialog();
		game.set("DemoController.step", 44); // on to the steps that follow the weapon
		assertTrue(game.waitFor("DemoController.step", 45, 5));
		assertEquals("weapon 3's key, 7", 256, game.intOf("DemoController.targetKey"));
		game.key(GameRun.WEAPON);
		assertEquals(46, game.intOf("DemoController.step"));
		assertEquals("its strike", 17, GameRun.of(game.player(), "stateIndex"));
		assertEquals("moves as a strike, not as a jump", 0, GameRun.of(game.player(), "gravity"));
		game.key(GameRun.RIGHT_SOFT);
		assertTrue("skip goes to scene 43", game.waitFor("GameCanvas.sceneId", 43, 5));
		assertTrue(game.waitFor("GameCanvas.gameState", 4, 15));
		assertEquals("the level goes on outside the tutorial", 0, game.intOf("GameCanvas.demoMode"));
	}

	/** Presses 5 through the screens until the game reaches the given one. */
	private void fireUntil(int gameState) throws Exception {
		for (int i = 0; i < 20 && game.intOf("GameCanvas.gameState") != gameState; i++) {
			game.key(GameRun.FIRE);
			GameRun.frames(2);
		}
	}

	private void closeDialog() throws Exception {
		for (int i = 0; i < 5 && game.intOf("GameCanvas.dialogActive") == 1; i++) {
			game.key(GameRun.FIRE);
		}
	}
}
