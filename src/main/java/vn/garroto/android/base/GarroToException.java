package vn.garroto.android.base;

/**
 * Raised by the network layer when a request fails; the message tells which kind of failure.
 */
public class GarroToException extends Exception {

	public GarroToException(String message) {
		super(message);
	}
}
