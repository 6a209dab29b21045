/*
 * Checks the main menu's pages by walking its cursor and reading the game's fields and the
 * emulator's state. open() steps the cursor, held in GameCanvas.levelIndex, right to an entry,
 * presses 5 and returns the page it reached. The helpers read instance fields of the shown canvas,
 * the music flag, and whether the MIDlet has ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * The main menu's more games, music settings, help and about, exit, and the
 * pause while the game is hidden.
 */
public class MainMenuTest {
	private GameRun game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	/** Starts the game with music on, to the main menu. */
	private void start() throws Exception {
		game = GameRun.toMainMenu();
	}

	/** Steps the main menu right to an entry and opens its page. */
	private int open(int entry) throws Exception {
		if (game == null) start();
		// Up to 20 right steps; if the entry is never reached, 5 is still pressed and the returned
		// page shows it.
		for (int i = 0; i < 20 && game.intOf("GameCanvas.levelIndex") != entry; i++) {
			game.key(GameRun.RIGHT);
			GameRun.frames(3);
		}
		game.key(GameRun.FIRE);
		return game.intOf("GameCanvas.mainMenuPage");
	}

	private int canvas(String field) throws Exception {
		// Reads an instance field of the current Displayable, the canvas, where musicOption and
		// scrollOffset live.
		return ((Number) GameRun.of(game.current(), field)).intValue();
	}

	private boolean music() throws Exception {
		return ((boolean[]) game.get("GameResources.soundPlaying"))[0];
	}

	private boolean ended() throws Exception {
		// Ended means both that the game loop's running flag is 0 and that the emulator holds no
		// context for the MIDlet.
		return game.intOf("GameCanvas.running") == 0 && MIDletBridge.getMIDletContext(game.midlet) == null;
	}

	@Test
	public void moreGamesRequestsTheLinkThenQuits() throws Exception {
		List<String> messages = new ArrayList<>();
		// The link request reaches the emulator as a message, so the listener keeps each text for
		// the check below.
		Message.addListener((level, title, text, error) -> messages.add(text));
		assertEquals("the channel question", 7, open(2));
		game.key(GameRun.LEFT_SOFT);
		GameRun.frames(10);
		assertTrue(messages.toString(), messages.toString().contains("http://games.portal.example/gamecms/go/jpgd"));
		assertTrue("the MIDlet ended", ended());
	}

	@Test
	public void musicAndVibrationOnAndOff() throws Exception {
		assertEquals("the settings page", 3, open(3));
		assertTrue("music on", music());
		game.key(GameRun.RIGHT);
		assertEquals("music off", 1, canvas("musicOption"));
		assertFalse(music());
		game.key(GameRun.LEFT);
		assertEquals("music on", 0, canvas("musicOption"));
		assertTrue(music());
		game.key(GameRun.DOWN);
		game.key(GameRun.RIGHT);
		game.key(GameRun.RIGHT_SOFT);
		assertEquals("back to the menu", 0, game.intOf("GameCanvas.mainMenuPage"));
		assertEquals("vibration off", 0, game.intOf("GameCanvas.vibrationEnabled"));
		// No DOWN comes before LEFT: the reopened page is expected still to be on the vibration
		// row.
		open(3);
		game.key(GameRun.LEFT);
		game.key(GameRun.RIGHT_SOFT);
		assertEquals("vibration on", 1, game.intOf("GameCanvas.vibrationEnabled"));
	}

	@Test
	public void helpScrollsThenAbout() throws Exception {
		assertEquals("the help page", 4, open(4));
		String[] lines = (String[]) game.get("GameCanvas.helpLines");
		assertEquals("跳跃：1键/3键", lines[8]);
		for (int i = 0; i < 6; i++) game.key(GameRun.DOWN);
		// Scrolling stops at the last page of ten lines: with 14 lines, six presses stop at offset
		// 4 and UP gives 3.
		assertEquals("scrolled to the last page", lines.length - 10, canvas("scrollOffset"));
		game.key(GameRun.UP);
		assertEquals(lines.length - 11, canvas("scrollOffset"));
		game.key(GameRun.RIGHT_SOFT);
		assertEquals("the about page", 5, open(5));
		game.key(GameRun.RIGHT_SOFT);
		assertEquals(0, game.intOf("GameCanvas.mainMenuPage"));
	}

	@Test
	public void hiddenPausesUntilAKey() throws Exception {
		start();
		Displayable canvas = game.current();
		// Showing another screen hides the canvas, which the game answers with its press-any-key
		// pause (gameState 6) and by stopping the music.
		game.display.setCurrent(new Form("x"));
		GameRun.frames(3);
		assertEquals("the press-any-key screen", 6, game.intOf("GameCanvas.gameState"));
		assertFalse("the music stops", music());
		// The menu background's offset, read to show it does not move while paused.
		int scroll = game.intOf("GameCanvas.bgOffset");
		game.display.setCurrent(canvas);
		GameRun.frames(5);
		assertEquals("still paused when shown again", 6, game.intOf("GameCanvas.gameState"));
		assertEquals("the menu stands still", scroll, game.intOf("GameCanvas.bgOffset"));
		game.key(GameRun.FIRE);
		assertEquals("a key resumes", 3, game.intOf("GameCanvas.gameState"));
		assertTrue(music());
		assertTrue("the menu moves again", scroll != game.intOf("GameCanvas.bgOffset"));
	}

	@Test
	public void exitAsksThenTheMidletEnds() throws Exception {
		assertEquals("the exit question", 6, open(6));
		game.key(GameRun.RIGHT_SOFT);
		assertEquals("no: back to the menu", 0, game.intOf("GameCanvas.mainMenuPage"));
		assertEquals(6, open(6));
		// After yes the MIDlet is not yet ended; the following right soft key and a few frames end
		// it.
		game.key(GameRun.LEFT_SOFT);
		assertFalse("yes: still running", ended());
		game.key(GameRun.RIGHT_SOFT);
		GameRun.frames(5);
		assertTrue("the MIDlet ended", ended());
	}
}
