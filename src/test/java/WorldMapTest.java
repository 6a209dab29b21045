import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** On the world map the cursor walks between open levels only, and a level is chosen. */
public class WorldMapTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void cursorMovesBetweenOpenLevelsAndChoosesOne() throws Exception {
		game = GameRun.toMainMenu();
		game.key(GameRun.FIRE);
		assertTrue(game.waitFor("GameCanvas.gameState", 8, 5));
		game.key(GameRun.RIGHT_SOFT);
		assertTrue("the map's help", game.waitFor("GameCanvas.gameState", 12, 5));
		game.key(GameRun.FIRE);
		assertTrue(game.waitFor("GameCanvas.gameState", 9, 5));
		// a frame 200 high (open in the middle): the map shows inside it, not below it
		game.set("GameCanvas.mapFrameImage", Image.createRGBImage(new int[120 * 200], 120, 200, true));
		GameRun.frames(3);
		int[] inside = new int[1], below = new int[1];
		Image screen = game.screen();
		screen.getRGB(inside, 0, 1, 120, 200, 1, 1);
		screen.getRGB(below, 0, 1, 120, 264, 1, 1);
		assertNotEquals(inside[0], below[0]);
		// level 0 cleared, as the level's end leaves it: level 1 opens
		game.set("GameCanvas.levelStates", new byte[] { 1, 0, -1, -1, -1, -1, -1, -1 });
		move(GameRun.RIGHT);
		assertEquals("onto open level 1", 1, game.intOf("GameCanvas.levelIndex"));
		move(GameRun.RIGHT);
		assertEquals("level 2 is closed", 1, game.intOf("GameCanvas.levelIndex"));
		move(GameRun.LEFT);
		assertEquals("back to level 0", 0, game.intOf("GameCanvas.levelIndex"));
		move(GameRun.UP);
		game.key(GameRun.FIRE);
		assertEquals("the first press moves the marker", 1, game.intOf("GameCanvas.currentNode"));
		assertEquals(9, game.intOf("GameCanvas.gameState"));
		game.key(GameRun.FIRE);
		assertTrue("the second chooses the level", game.waitFor("GameCanvas.gameState", 10, 5));
		assertEquals(1, game.intOf("GameCanvas.levelIndex"));
	}

	/** A move, then the frames the map takes to scroll after it: keys wait for the scroll to settle. */
	private void move(int key) throws InterruptedException {
		game.key(key);
		GameRun.frames(8);
	}
}
