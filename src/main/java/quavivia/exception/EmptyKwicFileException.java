package quavivia.exception;

/**
 * Thrown by the KWIC printers when a file would hold no active KWICs.
 */
public class EmptyKwicFileException extends Exception {

	/**
	 * Carries no message, so a handler learns nothing about which file it was.
	 */
	public EmptyKwicFileException() {
		super();
	}

}
