package quavivia.exception;

/**
 * Thrown when a database directory holds a lock file; the message is that directory.
 */
public class LockedException extends Exception {

	/**
	 * The directory path is the whole message, with no further text.
	 */
	public LockedException(String lockedDir) {
		super(lockedDir);
	}

}
