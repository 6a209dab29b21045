import javax.microedition.lcdui.Graphics;

// The debug overlay: while enabled, key 0 toggles frame stepping in GameCanvas, and every frame
// shows the last key code and the free memory over the scene.
final class DebugFlags {

	static boolean enabled = false;
	private final GameCanvas canvas;
	private int lastKey;

	DebugFlags(GameCanvas canvas) {
		this.canvas = canvas;
	}

	void onKey(int keyCode) {
		lastKey = keyCode;
	}

	void draw(Graphics g) {
		if (!enabled) return;
		g.setColor(0xffff00);
		g.drawString("key " + lastKey + " mem " + (Runtime.getRuntime().freeMemory() >> 10) + "K "
				+ canvas.getWidth() + "x" + canvas.getHeight(), 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
