import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Starting a level shows the loading screen with a tip, then the level, loaded behind it. */
public class LoadingTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void loadingScreenShowsATipThenTheLevel() throws Exception {
		game = GameRun.toMainMenu();
		game.key(GameRun.FIRE);
		assertTrue(game.waitFor("GameCanvas.gameState", 8, 5));
		game.key(GameRun.RIGHT_SOFT);
		for (int screen = 9; screen <= 11; screen++) {
			assertTrue(game.waitFor("GameCanvas.gameState", 12, 5));
			game.key(GameRun.FIRE);
			assertTrue(game.waitFor("GameCanvas.gameState", screen, 5));
			game.key(GameRun.FIRE);
		}
		Image loading = null;
		for (long end = System.currentTimeMillis() + 3000; loading == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (game.intOf("GameCanvas.gameState") == 7) {
				GameRun.frames(1);
				loading = game.screen();
			}
		}
		assertTrue("the loading screen shows", loading != null);
		int[] band = new int[200 * 30];
		loading.getRGB(band, 0, 200, 10, 120, 200, 30);
		// The tip is drawn in white on the dark background; where the font is smoothed, its pixels are
		// light blends of the two rather than pure white.
		boolean text = false;
		for (int px : band) {
			text |= (px >> 16 & 0xff) >= 0xc0 && (px >> 8 & 0xff) >= 0xc0 && (px & 0xff) >= 0xc0;
		}
		assertTrue("with the tip's text", text);
		assertTrue("then the level", game.waitFor("GameCanvas.gameState", 4, 10));
		assertEquals(42, game.intOf("GameCanvas.sceneId"));
		assertEquals(0, game.intOf("GameCanvas.currentState"));
		assertTrue("its map is loaded", ((Number) game.callStatic("TileMap", "getMapWidth")).intValue() >= 240);
		assertEquals("the new game's first level is the tutorial", 23, game.intOf("DemoController.demoId"));
	}
}
