package quavivia.printers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to format HTML comments
 */
public class FormatHelper {

	/*
	 * Core method to remove HTML overhead: body wrapper, empty paragraphs and style attributes
	 */
	public String formatHtmlComment (String commentText) {
		// Only the first body element's content is kept; without a body element the whole text
		// passes on unchanged.
		String cleanedText = stripBody(commentText);
		String res = cleanParagraphs(cleanedText);
		res = removeStyleInfo(res);
		return res;
	}
	
	public String removeHtmlFormat (String commentText) {
		return stripParagraphTags (formatHtmlComment (commentText));
	}
	
	
	private String stripBody (String commentText) {
		String res = null;
		// The reluctant group with DOTALL captures up to the first closing body tag, across line
		// breaks; an empty body does not match because of ".+?".
		Pattern p = Pattern.compile(".*<body>(.+?)</body>.*", Pattern.DOTALL);
		Matcher m = p.matcher(commentText);
		if (m.find()) {
			res = m.group(1);
		}
		else {
			res = commentText;
		}
		return res;
	}

	
	private String removeStyleInfo (String commentText) {
		// Removes every double-quoted style attribute but keeps the space before it, so "<p
		// style=\"x\">" becomes "<p >".
		return commentText.replaceAll("style=\"[^\"]+\"", "");
	}	


	//keeps each paragraph that is not directly followed by another opening paragraph tag
	//and drops paragraphs that contain only whitespace; paragraphs containing further
	//paragraphs are cleaned recursively
	public String cleanParagraphs (String commentText) {
		StringBuilder res = new StringBuilder ();
		// The lookahead skips an opening tag directly followed by another one, so for nested
		// paragraphs the inner tag and the first closing tag form the match.
		Pattern p = Pattern.compile("(<p[^>]*>)(?!\\s*<p[^>]*>\\s*)(.*?)(</p>)", Pattern.DOTALL);
		Matcher m = p.matcher(commentText);
		while (m.find()) {
			// Re-applies the pattern to the paragraph body to detect a complete paragraph inside
			// it.
			Matcher m2 =  p.matcher(m.group(2));
			System.out.println("HEREX: " + m.group(2));
			if (m2.find()) {
				System.out.println("HERE: " + m2.group());
				// Group 3 is always the literal closing tag, so this recursion contributes
				// nothing; the inner paragraph is dropped.
				res.append(cleanParagraphs(m.group(3)));
			}
			else {
				//don't add empty paragraphs
				if (!m.group(2).matches("\\s*")) {
					// Each kept paragraph is emitted on its own line; text outside paragraphs is
					// never copied.
					res.
					append(m.group(1)).
					append(m.group(2)).
					append(m.group(3)).
					append("\n");
				}
			}
		}
		return res.toString();
	}
	
	
	public String stripParagraphTags (String commentText) {
		//strip all paragraph tags, i.e., take body of each paragraph
		StringBuilder cleanedText = new StringBuilder();
		//<p [optional attribute]>, paragraph body and </p>
		Pattern p = Pattern.compile("(<p[^>]*>)(.*?)(</p>)", Pattern.DOTALL);
		Matcher m = p.matcher(commentText);
		while (m.find()) {
			String paraText = m.group(2);
			cleanedText.append(cleanLineBreaks(paraText.trim())).append("\n");
		}
		// Input without any paragraph tag gives an empty string, not the input text.
		return cleanedText.toString().trim();
	}
	

	//replaces each line break, together with the surrounding whitespace, by a single space
	public String cleanLineBreaks (String commentText) {
		// Example: "Bla bla\n Bla" becomes "Bla bla Bla"; whitespace not next to a newline is left
		// as is.
		String cleanedText = commentText.replaceAll("\\s*\n\\s*", " ");
		return cleanedText;
	}
	
	
	public String addParagraphTags (String commentText) {
		return "<p>" + commentText.trim() + "</p>";
	}
	
	
	/** 
	 * Inserts a space after each "|", e.g. in "stu | ma | schreiber",
	 * so that lines can be broken there
	 */
	public String makeORbreakable (String text) {
		// Example: "a|b" becomes "a| b"; a "|" already followed by a space gets a second one.
		text = text.replaceAll("\\|", "\\| ");
		return text;
	}
	
	
	/*
	 * Does the given comment contain something remarkable, i.e., more than just whitespace or paragraph tags?
	 */
	public boolean containsText (String commentText) {
		String cleanedText = stripBody(commentText);
		// Tags are removed before the whitespace test, so a comment consisting only of empty
		// paragraphs counts as having no text.
		String res = (cleanedText.replaceAll("<p[^>]*>", "")).replaceAll("</p>", "");
		return !res.matches("\\s*");
	}


	public static void main(String[] args) {
		String comment = "<html>\n"
				+ "<head></head> \n"
				+ "<body>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "Stuf\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "stuff\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "stuffff\n"
				+ "</p>\n"
				+ "</body>\n"
				+ "</html>";

		String emptyComment = "<p style=\"margin-top: 0\">\n"
				+ "   \n"
				+ "</p>\n";

		String halfEmptyComment = "<p style=\"margin-top: 0\">\n"
				+ "   \n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ " Blubber  \n"
				+ "</p>\n";

		String geschachtelt = "<p style=\"margin-top: 0\">\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "  Bal \n"
				+ "</p>\n"
				+ "</p>\n";

		String geschachtelt2 = "<p style=\"margin-top: 0\">\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "  Bal \n"
				+ "</p>\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "   \n"
				+ "</p>\n";

		String commentBla = "<p style=\"margin-top: 0\">11111Bla bla bla bla bla blub\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ " 222222Bla bla bla bla bla blub\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ " 333333333Bla bla bla bla bla blub Bla bla bla bla bla blub\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ " 44444444444Bla bla bla bla bla blub Bla bla bla bla bla blub Bla bla bla bla bla \n"
				+ " blub Bla bla bla bla bla blub\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "</p>\n"
				+ "<p style=\"margin-top: 0\">\n"
				+ "</p>\n";

		String shortComment = "<p>Bla bla\n Bla</p>";

		String plain = "Bla bla bal";
		
		FormatHelper helper = new FormatHelper ();
		// Only shortComment is exercised; the other sample strings are built but not used.
		System.out.println("PRINTOUT: " + helper.cleanLineBreaks(helper.stripParagraphTags(shortComment)));
	}


}
