import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FightMIDlet in MicroEmulator without a window, the way `org.microemu.app.Headless` runs
 * it, and plays it: keys go through the emulator's display to the game, and the game's state is
 * read from its classes as the emulator's MIDlet class loader holds them.
 */
final class GameRun {
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, JUMP = 49, JUMP_FORWARD = 51,
			WEAPON = 55, SPECIAL = 57, STAR = 42, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final MIDlet midlet;
	final DisplayAccess display;
	private final ClassLoader loader;

	GameRun() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "FightMIDlet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		loader = midlet.getClass().getClassLoader();
	}

	/** Starts the game and plays it to the main menu, music on. */
	static GameRun toMainMenu() throws Exception {
		GameRun game = new GameRun();
		if (!game.waitFor("GameCanvas.gameState", 1, 10)) throw new AssertionError("the music question");
		game.keyUntilLeft(LEFT_SOFT, "GameCanvas.gameState", 1);
		if (!game.waitFor("GameCanvas.gameState", 3, 25)) throw new AssertionError("the main menu");
		return game;
	}

	/**
	 * Presses a key until a static int of a game class leaves the given value, a few times at most.
	 * The game sets its state before it loads the state's resources, and a press released while it
	 * loads is lost; a player then presses again.
	 */
	void keyUntilLeft(int code, String field, int value) throws Exception {
		for (int tries = 0; tries < 5 && intOf(field) == value; tries++) {
			key(code);
			for (int frame = 0; frame < 20 && intOf(field) == value; frame++) {
				frames(1);
			}
		}
	}

	/** Presses and releases a key, leaving the game a few frames between. */
	void key(int code) throws InterruptedException {
		hold(code, 2);
	}

	void hold(int code, int frames) throws InterruptedException {
		display.keyPressed(code);
		frames(frames);
		display.keyReleased(code);
		frames(2);
	}

	void press(int code) {
		display.keyPressed(code);
	}

	void release(int code) {
		display.keyReleased(code);
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep(90L * n);
	}

	/**
	 * Waits up to the given seconds for a static int of a game class to reach a value, then a few
	 * frames more, so that the screen it stands for has started.
	 */
	boolean waitFor(String field, int value, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; frames(1)) {
			if (intOf(field) == value) {
				frames(4);
				return true;
			}
		}
		return false;
	}

	Field field(String classDotField) throws Exception {
		int dot = classDotField.indexOf('.');
		Class<?> c = loader.loadClass(classDotField.substring(0, dot));
		Field f;
		for (f = null; f == null; c = c.getSuperclass()) {
			try {
				f = c.getDeclaredField(classDotField.substring(dot + 1));
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
		f.setAccessible(true);
		return f;
	}

	Object get(String classDotField) throws Exception {
		return field(classDotField).get(null);
	}

	void set(String classDotField, Object value) throws Exception {
		field(classDotField).set(null, value);
	}

	int intOf(String classDotField) throws Exception {
		Object v = get(classDotField);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	/** A field of an object of the game, e.g. of(player(), "hp"). */
	static Object of(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	Object callStatic(String className, String name, Object... args) throws Exception {
		for (Method m : loader.loadClass(className).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	Object player() throws Exception {
		return get("GameCanvas.player");
	}

	Object element(String classDotField, int i) throws Exception {
		return Array.get(get(classDotField), i);
	}

	Displayable current() {
		return display.getCurrent();
	}

	/** What the screen shows now, drawn into an image of the screen's size. */
	Image screen() {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		display.paint(g);
		return image;
	}

	/** Ends the game's frame loop, so that the next run starts alone. */
	void stop() throws Exception {
		set("GameCanvas.running", Boolean.FALSE);
		frames(3);
	}
}
