/*
 * Checked exception that passes its message unchanged to Exception's constructor.
 */
package quavivia.exception;

public class TagCombinationException extends Exception {

	public TagCombinationException(String message) {
		super(message);
	}

}
