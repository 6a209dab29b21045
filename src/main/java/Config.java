// Build settings. debug lets GameCanvas.showErrorAlert show errors in an Alert as well as
// printing them.
final class Config {
	static final boolean debug = false;
}
