/*
 * Plays level ends and failures by setting the game's static fields and calling its methods
 * through GameRun. goTo jumps to a scene and waits through loading, and clearLastScene uses it to
 * reach the score panel (currentState 5). The first test snapshots what a level end keeps, wipes
 * it from memory and expects Continue to restore it. The others expect the ending, game over or
 * the rescue screen, each leading to the main menu (gameState 3).
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Objects;

import org.junit.After;
import org.junit.Test;

/** Level end (score panel, saved progress, next level open), game over, the ending. */
public class LevelEndTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	/** Goes to the level's last scene as its door does. */
	private void goTo(int level, int scene) throws Exception {
		game.set("GameCanvas.levelIndex", level);
		game.set("GameCanvas.sceneId", scene);
		game.callStatic("GameCanvas", "loadScene", 0);
		// Loading is gameState 7 and play is 4; waiting for both in order means the new scene has
		// fully loaded, not just that the old one was still playing.
		assertTrue(game.waitFor("GameCanvas.gameState", 7, 10));
		assertTrue(game.waitFor("GameCanvas.gameState", 4, 20));
	}

	/** Clears the scene of enemies, as the player would by fighting, and walks to its end. */
	private void clearLastScene(int level, int scene) throws Exception {
		goTo(level, scene);
		// Short steps, so the walk stops soon after the score panel shows, before the exit door.
		for (int i = 0; i < 48 && game.intOf("GameCanvas.currentState") != 5; i++) {
			// Redone each round, for up to 48 rounds, so enemies met further along cannot hold the
			// walk back.
			game.callStatic("GameCanvas", "resetEnemies", true);
			game.hold(GameRun.RIGHT, 5);
		}
		assertTrue("the score panel", game.waitFor("GameCanvas.currentState", 5, 20));
		GameRun.frames(20);
	}

	/**
	 * Snapshot of a static array into a new array of the same component type and length, so later
	 * writes by the game leave it unchanged; it is one level deep, so an array of arrays would
	 * share its rows.
	 */
	private Object copy(String field) throws Exception {
		Object a = game.get(field);
		Object c = Array.newInstance(a.getClass().getComponentType(), Array.getLength(a));
		System.arraycopy(a, 0, c, 0, Array.getLength(a));
		return c;
	}

	@Test
	public void levelEndSavesProgressThatContinueLoads() throws Exception {
		game = GameRun.toMainMenu();
		InGameMenuTest.enterLevel(game);
		Object player = game.player();
		// Nonzero values, so a stat restored later cannot match only because it is zero.
		GameRun.call(player, "setGold", 1234);
		GameRun.call(player, "setExp", 56);
		Array.setInt(game.get("FighterActor.statBonuses"), 3, 9);
		clearLastScene(0, 46);
		byte[] completed = (byte[]) copy("GameCanvas.levelStates");
		// Against the starting array {0, -1, ...} that NewGameTest checks, level 0 goes to 1 and
		// level 1 from -1 to 0.
		assertEquals("the next level opens", 0, completed[1]);
		assertEquals(1, completed[0]);
		String[] saved = { "GameCanvas.achievementStates", "GameCanvas.skillUnlocked", "GameCanvas.pathOpen", "FighterActor.statBonuses" };
		Object[] values = new Object[saved.length];
		for (int i = 0; i < saved.length; i++) values[i] = copy(saved[i]);
		String[] stats = { "gold", "exp", "level", "maxHp", "hp", "maxMp", "mp" };
		int[] held = new int[stats.length];
		for (int i = 0; i < stats.length; i++) held[i] = (Integer) GameRun.of(player, stats[i]);

		game.key(GameRun.FIRE);
		assertTrue("the world map", game.waitFor("GameCanvas.gameState", 9, 5));
		game.key(GameRun.RIGHT);
		GameRun.frames(10);
		assertEquals("the cursor enters level 1", 1, game.intOf("GameCanvas.levelIndex"));
		game.key(GameRun.RIGHT_SOFT);
		assertTrue(game.waitFor("GameCanvas.gameState", 3, 5));

		// what the game keeps in memory is lost; Continue brings back what the record store holds
		game.set("GameCanvas.levelStates", new byte[8]);
		// Each saved array is swapped for a zeroed one of the same type and length, and each stat
		// is set to 0 through its setter name (gold becomes setGold), so whatever matches
		// afterwards can only have come back from the save.
		for (String f : saved) game.set(f, Array.newInstance(game.get(f).getClass().getComponentType(), Array.getLength(game.get(f))));
		for (String s : stats) GameRun.call(player, "set" + Character.toUpperCase(s.charAt(0)) + s.substring(1), 0);
		game.set("GameCanvas.stageCleared", false);
		// A step right and 5 on the main menu; a save past the tutorial resumes on the world map
		// (gameState 9) rather than in a level.
		game.key(GameRun.RIGHT);
		GameRun.frames(6);
		game.key(GameRun.FIRE);
		assertTrue("a game past the tutorial goes on from the map", game.waitFor("GameCanvas.gameState", 9, 5));
		assertArrayEquals(completed, (byte[]) game.get("GameCanvas.levelStates"));
		for (int i = 0; i < saved.length; i++) assertTrue(saved[i], Objects.deepEquals(values[i], game.get(saved[i])));
		for (int i = 0; i < stats.length; i++) assertEquals(stats[i], held[i], GameRun.of(player, stats[i]));
		assertEquals(1, game.intOf("GameCanvas.stageCleared"));
		assertEquals(1, ((int[][]) game.get("GameCanvas.visitedScenes"))[0][4]);

		InGameMenuTest.enterLevel(game);
		clearLastScene(0, 46);
		int bonus = 0;
		// The total must equal the sum of this panel's own values, not carry the first level end's
		// on top.
		for (int v : (int[]) game.get("GameCanvas.bonusValues")) bonus += v;
		assertEquals("a second level end's bonus is its own", bonus, game.intOf("GameCanvas.bonusTotal"));
	}

	@Test
	public void lastLevelEndShowsTheEnding() throws Exception {
		game = GameRun.toMainMenu();
		InGameMenuTest.enterLevel(game);
		clearLastScene(7, 41);
		game.key(GameRun.FIRE);
		GameRun.frames(3);
		assertEquals("the ending", 3, game.intOf("GameCanvas.currentState"));
		assertTrue("then the main menu", game.waitFor("GameCanvas.gameState", 3, 10));
	}

	@Test
	public void gameOverWhenHpRunsOut() throws Exception {
		game = GameRun.toMainMenu();
		InGameMenuTest.enterLevel(game);
		goTo(0, 46);
		GameRun.call(game.player(), "setHp", 1);
		assertTrue("the enemy's blow ends the game", game.waitFor("GameCanvas.currentState", 4, 40));
		// stateIndex 2 is the downed state, the one ObjectsTest waits for the player to leave when
		// brought back.
		assertEquals(2, GameRun.of(game.player(), "stateIndex"));
		// Any key leaves game over; * is one the main menu ignores, so a press still held there
		// starts nothing.
		game.key(GameRun.STAR);
		assertTrue(game.waitFor("GameCanvas.gameState", 3, 5));
	}

	@Test
	public void gameOverWhenTimeIsUp() throws Exception {
		game = GameRun.toMainMenu();
		InGameMenuTest.enterLevel(game);
		game.set("GameCanvas.timerTicks", 5990L); // 599 of the level's 600 seconds
		assertTrue("the rescue screen", game.waitFor("GameCanvas.currentState", 4, 10));
		game.key(GameRun.STAR);
		assertTrue(game.waitFor("GameCanvas.gameState", 3, 5));
	}
}
