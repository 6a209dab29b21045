// The hint popup ("accepted mission ..."): set while it shows; it freezes the actors' animation.
final class Popup {
	static boolean shown;
}
