/*
 * Plays the main menu through the emulator to check Continue. With no save, choosing entry 1 must
 * open mainMenuPage 2. A new game is then played through its story and map back to the main menu.
 * There the experience is raised by 50 and saved, then raised by 77 more, and Continue must bring
 * back the saved value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Continue from the main menu loads the saved game, and says so when there is none. */
public class ContinueTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	private void choose(int entry) throws Exception {
		// Steps the menu selection toward the entry, RIGHT for entry 1 and LEFT for entry 0,
		// checking levelIndex between presses. After at most 20 presses FIRE goes to whatever is
		// selected.
		for (int i = 0; i < 20 && game.intOf("GameCanvas.levelIndex") != entry; i++) {
			game.key(entry > 0 ? GameRun.RIGHT : GameRun.LEFT);
			GameRun.frames(3);
		}
		game.key(GameRun.FIRE);
	}

	private int exp() throws Exception {
		return ((Number) GameRun.of(game.player(), "exp")).intValue();
	}

	@Test
	public void continueLoadsTheSaveOrSaysNoRecord() throws Exception {
		game = GameRun.toMainMenu();
		choose(1);
		assertEquals("no record", 2, game.intOf("GameCanvas.mainMenuPage"));
		game.key(GameRun.RIGHT_SOFT);
		choose(0);
		assertTrue("a new game's story", game.waitFor("GameCanvas.gameState", 8, 5));
		game.key(GameRun.RIGHT_SOFT);
		assertTrue("the map", game.waitFor("GameCanvas.gameState", 9, 5));
		// The right soft key leaves the map (state 9), and FIRE pages through anything else, for
		// up to 20 presses.
		for (int i = 0; i < 20 && game.intOf("GameCanvas.gameState") != 3; i++) {
			game.key(game.intOf("GameCanvas.gameState") == 9 ? GameRun.RIGHT_SOFT : GameRun.FIRE);
		}
		assertTrue("back in the main menu", game.waitFor("GameCanvas.gameState", 3, 5));
		int saved = exp() + 50;
		GameRun.call(game.player(), "setExp", saved);
		assertEquals(Boolean.TRUE, game.callStatic("GameResources", "saveGame", game.player()));
		// The 77 added after saving tells a real load apart from the live value: Continue must
		// show saved, not saved + 77.
		GameRun.call(game.player(), "setExp", saved + 77);
		choose(1);
		assertEquals("the saved experience", saved, exp());
		// Saved before the tutorial, it goes on by loading the level; past it, from the map.
		int from = game.intOf("GameCanvas.demoMode") == 1 ? 7 : 9;
		assertTrue("goes on to the level's loading or the map", game.waitFor("GameCanvas.gameState", from, 5));
	}
}
