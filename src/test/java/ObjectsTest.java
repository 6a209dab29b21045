import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Objects in a level: drop-in actors (Hero, GameCanvas.npcs), map objects (TileMap
 * in scene 4) and the falling object that brings a downed player back (Enemy, bullets) spawn,
 * move and show on the screen.
 */
public class ObjectsTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	private interface Check {
		boolean holds() throws Exception;
	}

	private static boolean within(int seconds, Check check) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; GameRun.frames(1)) {
			if (check.holds()) return true;
		}
		return false;
	}

	private static int at(Object o, String field) throws Exception {
		return ((Number) GameRun.of(o, field)).intValue();
	}

	/** The colour the screen shows at a point of the level (world x, y). */
	private int colour(int x, int y) throws Exception {
		int[] pixel = new int[1];
		game.screen().getRGB(pixel, 0, 1, x - game.intOf("GameCanvas.cameraX"), y - game.intOf("GameCanvas.cameraY"), 1, 1);
		return pixel[0] & 0xffffff;
	}

	@Test
	public void dropInActorsMapObjectsAndFallingObject() throws Exception {
		game = GameRun.toMainMenu();
		game.key(GameRun.FIRE);
		for (int i = 0; i < 40 && game.intOf("GameCanvas.gameState") != 4; i++) {
			game.key(game.intOf("GameCanvas.gameState") == 8 ? GameRun.RIGHT_SOFT : GameRun.FIRE);
			GameRun.frames(8);
		}
		// the tutorial's helper drops in beside the player, shows, and rises away once the dialog is read
		Object helper = game.element("GameCanvas.npcs", 0);
		assertTrue("drops in", within(15, () -> at(helper, "state") == 0 && at(helper, "offsetY") == 0));
		assertEquals("shows", 0xc89664, colour(at(helper, "posX"), at(helper, "posY") - 55));
		assertTrue("leaves", within(20, () -> {
			if (game.intOf("GameCanvas.dialogActive") == 1) game.key(GameRun.FIRE);
			return at(helper, "state") == -1;
		}));
		assertTrue(at(helper, "offsetY") <= -240);

		// skip the rest of the tutorial (its key steps must not hold the level), then level 1's
		// scene 4: its map objects and its drop-in actor
		game.key(GameRun.RIGHT_SOFT);
		assertTrue(game.waitFor("GameCanvas.sceneId", 43, 5) && game.waitFor("GameCanvas.gameState", 4, 15));
		game.set("GameCanvas.levelIndex", 1);
		game.set("GameCanvas.sceneId", 4);
		game.callStatic("GameCanvas", "loadScene", 0);
		assertTrue(game.waitFor("GameCanvas.gameState", 7, 10));
		assertTrue(game.waitFor("GameCanvas.gameState", 4, 20));
		Object[] objects = (Object[]) game.get("GameCanvas.mapObjects");
		assertEquals(2, objects.length);
		int shown = at(objects[1], "frameCounter");
		assertTrue("an animated object", within(5, () -> colour(200, 80) == 0xf078c8));
		assertEquals("a still object", 0xb4b428, colour(80, 125));
		assertNotEquals("that moves", shown, at(objects[1], "frameCounter"));
		Object npc = game.element("GameCanvas.npcs", 0);
		assertEquals(0, at(npc, "state"));
		assertEquals(0xc89664, colour(at(npc, "posX"), at(npc, "posY") - 55));

		// with a life in hand, a downed player is brought back where the falling object lands
		game.set("GameCanvas.countdown", 1);
		GameRun.call(game.player(), "setHp", 1);
		Object pod = game.element("GameCanvas.bullets", 0);
		assertTrue("falls", within(30, () -> at(pod, "state") == 0));
		assertEquals(5, at(pod, "kind"));
		int x = at(pod, "posX");
		assertTrue("lands", within(10, () -> at(pod, "state") == -1));
		assertNotEquals("the player is back", 2, at(game.player(), "stateIndex"));
		assertEquals(x, at(game.player(), "posX"));
	}
}
