// Keeps the camera inside the scrolling limits of the scene (cameraX2 to cameraY2) once a tick,
// before the map and the actors update, for the scripted and the played scenes alike.
final class Camera {

	static void update(GameCanvas canvas) {
		int right = GameCanvas.cameraY2 - canvas.getWidth();
		if (GameCanvas.cameraX > right) GameCanvas.cameraX = right;
		if (GameCanvas.cameraX < GameCanvas.cameraX2) GameCanvas.cameraX = GameCanvas.cameraX2;
	}
}
