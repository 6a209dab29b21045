/*
 * Plays level 0's scene 42 by keys through the emulator, and reads and sets the game's fields by
 * reflection. enterScene gets past the tutorial, loads the scene, waits for gameState 7 and then
 * 4, and waits until the player has walked in. nearest and moveTo steer him toward enemies or
 * coins by key presses only. The three tests cover walking, running, a kill with its coins and the
 * door to scene 43; the charged strike and the jump, weapon and special keys; and how armor
 * reduces the damage of a blow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** Walking and fighting through a scene: enemies hit and die, coins are picked up, the door leads on. */
public class FightTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	private static int i(Object o, String field) throws Exception {
		Object v = GameRun.of(o, field);
		// Booleans read as 1 or 0, so flags such as leaving and active compare like ints.
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	/** Past the tutorial into level 0's first scene, entered as its door enters it. */
	private Object enterScene() throws Exception {
		game = GameRun.toMainMenu();
		InGameMenuTest.enterLevel(game);
		game.set("GameCanvas.sceneId", 42);
		game.callStatic("GameCanvas", "loadScene", 0);
		assertTrue(game.waitFor("GameCanvas.gameState", 7, 10));
		assertTrue(game.waitFor("GameCanvas.gameState", 4, 20));
		Object p = game.player();
		// Waits up to 40 frames while leaving is 1, then expects him past x 30.
		for (int n = 0; n < 40 && i(p, "leaving") == 1; n++) GameRun.frames(1);
		assertTrue("he walks in by himself", i(p, "leaving") == 0 && i(p, "posX") > 30);
		return p;
	}

	/** The nearest active thing of a pool (enemies or pickups), or null. */
	private Object nearest(String pool, Object p) throws Exception {
		Object best = null;
		int d = Integer.MAX_VALUE;
		for (Object o : (Object[]) game.get(pool)) {
			// A row counts four times a pixel. An enemy 10 px away and 5 rows off scores 10 + 20 =
			// 30, so targets on his row win.
			int e = Math.abs(i(o, "posX") - i(p, "posX")) + 4 * Math.abs(i(o, "posY") - i(p, "posY"));
			// A Sprite counts when active and not in action 20, still entering. Any other pool
			// object counts at state 0.
			if (o.getClass().getName().equals("Sprite") ? i(o, "active") == 1 && i(o, "stateIndex") != 20 : i(o, "state") == 0) {
				if (e < d) { d = e; best = o; }
			}
		}
		return best;
	}

	/** One move by keys: onto the target's row, up to it, then (if fight) facing it, strike. */
	private void moveTo(Object p, Object t, int reach, boolean fight) throws Exception {
		int dx = i(t, "posX") - i(p, "posX"), dz = i(t, "posY") - i(p, "posY");
		// The row comes first, to within 4, which is as close as Sprite.approach needs to attack.
		// Then x, holding for min(8, (|dx| - reach) / 6 + 1) frames: dx 70 with reach 40 gives 30
		// / 6 + 1 = 6.
		if (Math.abs(dz) > 4) game.hold(dz > 0 ? GameRun.DOWN : GameRun.UP, 1);
		else if (Math.abs(dx) > reach) game.hold(dx > 0 ? GameRun.RIGHT : GameRun.LEFT, Math.min(8, (Math.abs(dx) - reach) / 6 + 1));
		else if (fight) {
			// Taps a direction only when he faces away; direction 1 is right.
			if ((dx > 0 ? 1 : 0) != i(p, "direction")) game.key(dx > 0 ? GameRun.RIGHT : GameRun.LEFT);
			game.key(GameRun.FIRE);
		} else GameRun.frames(1);
	}

	@Test
	public void walkFightPickUpAndGoOn() throws Exception {
		Object p = enterScene();
		int x = i(p, "posX");
		game.press(GameRun.RIGHT);
		GameRun.frames(6);
		int walked = i(p, "posX") - x, state = i(p, "stateIndex");
		game.release(GameRun.RIGHT);
		GameRun.frames(2);
		// Six held frames must move him 20 to 60 px without reaching the run action, 10.
		assertTrue("6 held walks, 6 px a tick: " + walked + ", state " + state, walked > 20 && walked < 60 && state != 10);
		game.press(GameRun.RIGHT); // a tap
		GameRun.frames(1);
		game.release(GameRun.RIGHT);
		GameRun.frames(1);
		game.press(GameRun.RIGHT); // and a second one held
		GameRun.frames(2);
		assertEquals("a second tap runs", 10, i(p, "stateIndex"));
		game.release(GameRun.RIGHT);

		int kills = i(p, "killCount"), gold = i(p, "gold");
		// Up to 150 moves toward the nearest enemy, striking within 40 px, until one kill is
		// counted.
		for (int n = 0; n < 150 && i(p, "killCount") == kills; n++) {
			Object enemy = nearest("GameCanvas.enemies", p);
			if (enemy != null) moveTo(p, enemy, 40, true);
			else GameRun.frames(1);
		}
		assertEquals("his blows killed an enemy", kills + 1, i(p, "killCount"));
		assertTrue(i(p, "hp") > 0);
		GameRun.frames(3);
		assertTrue("the kill's experience slides the gold panel in", i(p, "lastGain") > 0 && i(p, "expWidth") > 0
				&& game.intOf("GameCanvas.moneyPanelSlide") > 0);

		for (int n = 0; n < 100 && i(p, "gold") == gold; n++) {
			Object coin = nearest("GameCanvas.items", p);
			if (coin != null) moveTo(p, coin, 3, false);
			else GameRun.frames(1);
		}
		assertTrue("coins walked over are his", i(p, "gold") > gold);
		// Any gold gained must be a whole number of 50-gold coins.
		assertEquals("50 a coin", 0, (i(p, "gold") - gold) % 50);

		for (int n = 0; n < 12 && game.intOf("GameCanvas.sceneId") == 42; n++) {
			// Each round clears the enemies and holds RIGHT for 20 frames, at most 12 rounds,
			// until the scene changes.
			game.callStatic("GameCanvas", "resetEnemies", true); // the others fall as if beaten
			game.hold(GameRun.RIGHT, 20);
		}
		assertEquals("with the enemies gone the door leads on", 43, game.intOf("GameCanvas.sceneId"));
	}

	/** Until he stands and takes keys again (not while down or blinking after a fall). */
	private static void waitForInput(Object p) throws Exception {
		// Up to 80 frames for action 0 with canAct true.
		for (int w = 0; w < 80 && !(i(p, "stateIndex") == 0 && (Boolean) GameRun.call(p, "canAct")); w++) GameRun.frames(1);
	}

	@Test
	public void heldFiveChargesAndTheOtherMoveKeysAct() throws Exception {
		Object p = enterScene();
		boolean glowed = false, struck = false;
		// Up to 5 tries. FIRE is held until chargeTicks reaches 15, at most 60 frames, while he
		// must stay in action 0 or 1. Releasing it must start action 16.
		for (int n = 0; n < 5 && !struck; n++) { // a blow taken meanwhile ends the charge
			waitForInput(p);
			game.press(GameRun.FIRE);
			for (int w = 0; w < 60 && i(p, "chargeTicks") < 15; w++) GameRun.frames(1);
			glowed = i(p, "stateIndex") <= 1 && i(p, "chargeTicks") >= 15;
			game.release(GameRun.FIRE);
			GameRun.frames(1);
			struck = glowed && i(p, "stateIndex") == 16;
		}
		assertTrue("held past the first blow, he glows", glowed);
		assertTrue("released, the charged strike", struck);
		game.key(GameRun.FIRE);
		GameRun.frames(25);
		assertEquals("a tap does not charge", 0, i(p, "chargeTicks"));

		game.callStatic("GameCanvas", "resetEnemies", true);
		// Pairs of key and expected stateIndex, checked one frame after the press.
		int[][] moves = { { GameRun.JUMP, 12 }, { GameRun.WEAPON, 17 }, { GameRun.SPECIAL, 18 } };
		for (int[] m : moves) {
			boolean done = false;
			for (int n = 0; n < 5 && !done; n++) { // a blow taken meanwhile may eat the press
				waitForInput(p);
				game.press(m[0]);
				GameRun.frames(1);
				done = i(p, "stateIndex") == m[1];
				game.release(m[0]);
			}
			assertTrue("key " + m[0] + " starts action " + m[1], done);
		}

		waitForInput(p);
		// Sets entry 10 of statBonuses to 50 with energy already full; after 20 frames mp must
		// still equal maxMp.
		Array.setInt(game.get("FighterActor.statBonuses"), 10, 50); // a medal's energy regen
		GameRun.call(p, "setMp", i(p, "maxMp"));
		GameRun.frames(20);
		assertEquals("regen stops at full energy", i(p, "maxMp"), i(p, "mp"));
	}

	@Test
	public void blowsCostDamageLessArmorAtLeastOne() throws Exception {
		Object p = enterScene();
		GameRun.call(p, "setArmor", 100);
		int hp = i(p, "hp");
		// Armor 100, then up to 100 frames for the first blow, which must cost exactly 1.
		for (int n = 0; n < 100 && i(p, "hp") == hp; n++) GameRun.frames(1);
		assertEquals("a blow weaker than his armor costs 1 hp", hp - 1, i(p, "hp"));
		GameRun.call(p, "setArmor", 0);
		// Armor 0, then up to 200 frames for the next blow, which must cost at least 2.
		for (int n = 0; n < 200 && i(p, "hp") == hp - 1; n++) GameRun.frames(1);
		assertTrue("without armor it costs its full damage", i(p, "hp") < hp - 2);
	}
}
