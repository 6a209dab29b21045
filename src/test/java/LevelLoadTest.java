import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Every scene of every level, and the tutorial's, loads through LevelLoader's own steps with no
 * missing resource: the loader reaches its last step (an exception stops it short, though it still
 * reports the load finished), and the scene's map is wide enough to walk through.
 */
public class LevelLoadTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void everySceneLoads() throws Exception {
		game = new GameRun();
		assertTrue(game.waitFor("GameCanvas.gameState", 1, 10));
		Object loader = game.midlet.getClass().getClassLoader().loadClass("LevelLoader").newInstance();
		byte[][] levels = (byte[][]) game.get("GameCanvas.levelScenes");
		for (byte[] scenes : levels) {
			for (byte scene : scenes) {
				load(loader, scene, false);
				assertEquals("scene " + scene + " loads to the end", 16, game.intOf("LevelLoader.loadProgress"));
				assertTrue("scene " + scene + " map", ((Number) game.callStatic("TileMap", "getMapWidth")).intValue() >= 240);
			}
		}
		load(loader, 42, true);
		assertEquals("the tutorial's enemies", 10, game.intOf("Stage.actorRecordSize"));
		assertEquals("the tutorial's script starts", 23, game.intOf("GameCanvas.currentDemo"));
	}

	private void load(Object loader, int scene, boolean tutorial) throws Exception {
		game.set("GameCanvas.sceneId", Integer.valueOf(scene));
		game.set("GameCanvas.demoMode", Boolean.valueOf(tutorial));
		game.set("LevelLoader.loadProgress", Integer.valueOf(0));
		game.set("LevelLoader.currentLoadStep", Integer.valueOf(4));
		GameRun.call(loader, "run");
	}
}
