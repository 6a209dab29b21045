// Keeps the camera inside the scrolling limits of the scene (scrollMinX to scrollMaxX) once a tick,
// before the map and the actors update, for the scripted and the played scenes alike.
final class Camera {

	static void update(GameCanvas canvas) {
		int right = GameCanvas.scrollMaxX - canvas.getWidth();
		if (GameCanvas.cameraX > right) GameCanvas.cameraX = right;
		if (GameCanvas.cameraX < GameCanvas.scrollMinX) GameCanvas.cameraX = GameCanvas.scrollMinX;
	}
}
