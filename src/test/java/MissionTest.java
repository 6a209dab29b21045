import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The first mission (kill 40 enemies of type 2) starts and counts on the player's kills;
 * its completion pays its reward row (100 gold) and makes the next mission due. The in-game menu
 * has no entry to the task screen and nothing sets GameCanvas.blinkOn (talking to the mission NPC),
 * so neither is played here.
 */
public class MissionTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	private Object missions() throws Exception {
		return game.get("GameCanvas.missionManager");
	}

	private int count() throws Exception {
		return ((Number) GameRun.of(missions(), "goalCount")).intValue();
	}

	private int state() throws Exception {
		return ((int[]) game.get("MissionManager.missionState"))[0];
	}

	private int gold() throws Exception {
		return ((Number) GameRun.call(game.player(), "getGold")).intValue();
	}

	private void event(int type, int target) throws Exception {
		GameRun.call(missions(), "onMissionEvent", type, target);
	}

	@Test
	public void killsInALevelStartCountAndCompleteTheFirstMission() throws Exception {
		game = GameRun.toMainMenu();
		// new game, story, map, weapon and skill, into level 0's tutorial
		for (int i = 0; i < 20 && game.intOf("GameCanvas.gameState") != 4; i++) {
			game.key(game.intOf("GameCanvas.gameState") == 8 ? GameRun.RIGHT_SOFT : GameRun.FIRE);
			game.waitFor("GameCanvas.gameState", 4, 1);
		}
		// its dialog, then skip it to the level's next scene
		for (int i = 0; i < 30 && game.intOf("GameCanvas.sceneId") != 43; i++) {
			game.key(game.intOf("GameCanvas.dialogActive") == 1 ? GameRun.FIRE : GameRun.RIGHT_SOFT);
		}
		assertTrue(game.waitFor("GameCanvas.sceneId", 43, 5) && game.waitFor("GameCanvas.gameState", 4, 10));
		assertTrue("a kill of type 2 starts it", fightUntil(1, 60));
		// the 39 kills before the last
		java.lang.reflect.Field counted = missions().getClass().getDeclaredField("goalCount");
		counted.setAccessible(true);
		counted.setInt(missions(), 39);
		assertTrue("the 40th completes it", fightUntil(2, 60));
		assertEquals("its reward is picked and the next mission is due", 1, game.intOf("MissionManager.pendingMission"));
		assertEquals("100", game.get("MissionManager.rewardValue"));
	}

	/** Walks at the nearest enemy and strikes until the first mission reaches the state. */
	private boolean fightUntil(int missionState, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			if (state() == missionState) return true;
			Object me = game.player(), foe = null;
			for (Object s : (Object[]) game.get("GameCanvas.enemies")) {
				if ((Boolean) GameRun.call(s, "isActive") && (foe == null || dist(s, me) < dist(foe, me))) foe = s;
			}
			if (foe == null) {
				game.hold(GameRun.RIGHT, 4);
				continue;
			}
			int dx = at(foe, "posX") - at(me, "posX"), dy = at(foe, "posY") - at(me, "posY");
			if (Math.abs(dy) > 8) game.hold(dy > 0 ? GameRun.DOWN : GameRun.UP, 2);
			else if (Math.abs(dx) > 40) game.hold(dx > 0 ? GameRun.RIGHT : GameRun.LEFT, 3);
			else {
				game.key(dx > 0 ? GameRun.RIGHT : GameRun.LEFT);
				game.key(GameRun.FIRE);
				game.key(GameRun.FIRE);
			}
		}
		return state() == missionState;
	}

	private static int at(Object o, String field) throws Exception {
		return ((Number) GameRun.of(o, field)).intValue();
	}

	private static int dist(Object a, Object b) throws Exception {
		return Math.abs(at(a, "posX") - at(b, "posX")) + Math.abs(at(a, "posY") - at(b, "posY"));
	}

	@Test
	public void onlyMatchingEventsCountAndTheRewardIsPaidOnce() throws Exception {
		game = GameRun.toMainMenu();
		int gold = gold();
		event(2, 3); // a kill of another type
		event(1, 2); // an item of the kill's type
		event(0, 2); // a talk
		event(8, -1); // the level's every frame
		assertEquals("nothing matched", 0, count());
		assertEquals("nothing started", 0, state());
		for (int i = 1; i < 40; i++) {
			event(2, 2);
		}
		assertEquals("the first kill starts it, and every kill counts", 39, count());
		assertEquals(1, state());
		assertEquals(0, game.intOf("MissionManager.pendingMission"));
		event(2, 2);
		assertEquals("the 40th kill completes it", 2, state());
		assertEquals("its reward row", gold + 100, gold());
		assertEquals("the next mission is due", 1, game.intOf("MissionManager.pendingMission"));
		assertEquals("counting starts anew", 0, count());
		event(2, 2);
		assertEquals("a completed mission pays once", gold + 100, gold());
		assertEquals(2, state());
	}
}
