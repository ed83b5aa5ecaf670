/*
 * Checked exception whose only state is the message handed to Exception.
 */
package quavivia.exception;

public class MatchingException extends Exception {

	public MatchingException(String message) {
		super(message);
	}

}
