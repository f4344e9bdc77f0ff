/*
 * Stateless static helpers. htmlentities encodes every non-ASCII code point, naming 160–255
 * through LATIN1_NAMES and writing all others as decimal entities. Each un-html helper replaces
 * one fixed entity and passes null through. The decoders are separate calls, so their order
 * matters: unhtmlAmpersand turns "&amp;lt;" into "&lt;", which becomes "<" only if
 * unhtmlAngleBrackets runs afterwards.
 */
package com.talbera.utils;

/**
 * Converts text to and from HTML entities.
 */
public class HTMLEntities {

	/**
	 * Entity names of the Latin-1 characters 160 to 255, in code order.
	 */
	private static final String[] LATIN1_NAMES = { "nbsp", "iexcl", "cent", "pound", "curren", "yen",
			"brvbar", "sect", "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn",
			"sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14",
			"frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig",
			"Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH",
			"Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute",
			"Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde", "auml",
			"aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc",
			"iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash",
			"ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };

	/**
	 * Replaces every character above 127 with an entity: the Latin-1 name where one exists
	 * (e.g. {@code &acirc;}), otherwise the decimal code point (e.g. {@code &#153;}). ASCII is kept as it is.
	 * Returns "" for null.
	 */
	public static String htmlentities(String str) {
		if (str == null)
			return "";
		StringBuilder buf = new StringBuilder(str.length());
		// The index advances by the code point's char count. A surrogate pair such as U+1F600 thus
		// becomes the single entity &#128512; rather than two broken halves.
		for (int i = 0; i < str.length();) {
			int cp = str.codePointAt(i);
			i += Character.charCount(cp);
			// The table index is cp - 160, so 233 gives LATIN1_NAMES[73], "eacute", and the table
			// must keep exactly 96 names in code order. Code points 128–159 have no name and take
			// the numeric form.
			if (cp < 128)
				buf.append((char) cp);
			else if (cp >= 160 && cp <= 255)
				buf.append('&').append(LATIN1_NAMES[cp - 160]).append(';');
			else
				buf.append("&#").append(cp).append(';');
		}
		return buf.toString();
	}

	/** "'" becomes "&#039;". Null stays null. */
	public static String htmlSingleQuotes(String str) {
		return str == null ? null : str.replace("'", "&#039;");
	}

	/** "&#039;" and "&#39;" become "'". Null stays null. */
	public static String unhtmlSingleQuotes(String str) {
		// Both the padded and unpadded numeric forms are decoded, while htmlSingleQuotes produces
		// only the padded one.
		return str == null ? null : str.replace("&#039;", "'").replace("&#39;", "'");
	}

	/** "&amp;" becomes "&". Null stays null. */
	public static String unhtmlAmpersand(String str) {
		return str == null ? null : str.replace("&amp;", "&");
	}

	/** "&lt;" and "&gt;" become "<" and ">". Null stays null. */
	public static String unhtmlAngleBrackets(String str) {
		return str == null ? null : str.replace("&lt;", "<").replace("&gt;", ">");
	}

	/** "&quot;" becomes '"'. Null stays null. */
	public static String unhtmlDoubleQuotes(String str) {
		return str == null ? null : str.replace("&quot;", "\"");
	}
}
