package quavivia.gui;

/**
 * A window showing KWICs that is told when their active state changes.
 */
public interface KwicActiveMonitor {

	/**
	 * Takes no arguments, so the window has to find out itself which KWICs changed.
	 */
	public void checkForInactiveKwics();

}
