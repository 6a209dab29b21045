/*
 * Goes from the story through the map, weapon and medal screens, passing each one's help, picks
 * weapon 1 and puts on medal 3, then checks that the level starts with both. pastHelp keeps the
 * order: each screen is reached through the help screen (gameState 12), which leads back to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** A weapon is chosen, then a medal is put on, and the level starts with both. */
public class WeaponSkillTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void weaponAndMedalAreChosenThenTheLevelStarts() throws Exception {
		game = GameRun.toMainMenu();
		game.key(GameRun.FIRE);
		assertTrue(game.waitFor("GameCanvas.gameState", 8, 5));
		game.key(GameRun.RIGHT_SOFT);
		pastHelp(9);
		game.key(GameRun.FIRE);
		pastHelp(10);
		game.key(GameRun.LEFT);
		GameRun.frames(10);
		assertEquals("the carousel turns to weapon 1", 1, game.intOf("GameCanvas.selectedWeapon"));
		game.key(GameRun.FIRE);
		pastHelp(11);
		// medal 3 (+100 hp), as a mission's reward leaves it owned
		Array.setByte(game.get("GameCanvas.skillUnlocked"), 3, (byte) 1);
		int maxHp = ((Number) GameRun.call(game.player(), "getMaxHp")).intValue();
		game.key(GameRun.DOWN);
		game.key(GameRun.FIRE);
		for (int i = 0; i < 3; i++) {
			game.key(GameRun.RIGHT);
		}
		int[] medal = new int[1], empty = new int[1];
		// Cells sit 27 pixels apart from x 66: cell 3 at 147 is compared with the empty cell 4 at
		// 174, both at y 156.
		game.screen().getRGB(medal, 0, 1, 66 + 3 * 27, 156, 1, 1);
		game.screen().getRGB(empty, 0, 1, 66 + 4 * 27, 156, 1, 1);
		assertNotEquals("the owned medal shows in its cell", empty[0], medal[0]);
		game.key(GameRun.FIRE);
		assertEquals("medal 3 sits in slot 0", 3, Array.getInt(game.get("GameCanvas.skillSlots"), 0));
		// maxHp was read before the medal went on, so exactly its 100 is added.
		assertEquals(maxHp + 100, ((Number) GameRun.call(game.player(), "getMaxHp")).intValue());
		game.key(GameRun.UP);
		game.key(GameRun.FIRE);
		assertTrue("the level loads", game.waitFor("GameCanvas.gameState", 7, 5));
		assertTrue(game.waitFor("GameCanvas.gameState", 4, 10));
		assertEquals("with weapon 1", 1, GameRun.of(game.player(), "selectedClassId"));
		assertEquals("and the medal's bonus", 100, Array.getInt(game.get("FighterActor.statBonuses"), 3));
	}

	/** Each screen shows its help once, on the first visit; a key returns to the screen. */
	private void pastHelp(int screen) throws Exception {
		// returnScreen names the screen the help leads back to.
		assertTrue(game.waitFor("GameCanvas.gameState", 12, 5));
		assertEquals(screen, game.intOf("GameCanvas.returnScreen"));
		game.key(GameRun.FIRE);
		assertTrue(game.waitFor("GameCanvas.gameState", screen, 5));
	}
}
