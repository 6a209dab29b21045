import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that starts the game: it builds the canvas once and shows it. Pausing is the
// canvas's own (hideNotify), and the canvas calls quit() when its frame loop ends.
public final class FightMIDlet extends MIDlet {

	static MIDlet instance;
	private GameCanvas canvas;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
