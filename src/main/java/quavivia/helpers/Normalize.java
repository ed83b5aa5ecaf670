package quavivia.helpers;

/**
 * Makes strings safe for the export files: as XML text and as file names.
 */
public class Normalize {

	public static String formatForXML(String str) {
		// & is replaced first. Otherwise the & of each new entity would be escaped again, e.g.
		// &lt; would become &amp;lt;.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Replaces every character that Linux or Windows do not allow in a file name,
	 * and white space, by '_'.
	 */
	public static String formatForFilename(String str) {
		return str.replaceAll("[\\\\/:*?\"<>|\\s\\p{Cntrl}]", "_");
	}

}
