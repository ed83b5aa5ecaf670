/*
 * Static helpers that join lists, collections or arrays into one delimited string and strip
 * surrounding whitespace, plus a main method that prints two sample joins.
 */
package quavivia.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelp {

	public static String joinList(List arr, String delim) {
		StringBuilder res = new StringBuilder("");
		if (arr.size() > 0) {
			int i = 0;
			// The loop stops before the last element, so the delimiter appears only between items.
			// Each item is trimmed, e.g. [" a", "b "] with "," gives "a,b".
			for (i = 0; i < arr.size() - 1; i++) {
				res.append(arr.get(i).toString().trim());
				res.append(delim);
			}
			res.append(arr.get(i).toString().trim());
		}
		return res.toString();
	}

	public static String joinCollection(Collection<?> arr, String delim) {
		StringBuilder res = new StringBuilder("");
		if (arr.size() > 0) {

			for (Object o : arr) {
				res.append(o.toString()).append(delim);
			}
			// For example, a and b with "--" build "a--b--", and cutting the delimiter's length
			// leaves "a--b". Unlike joinList, items are not trimmed here.
			res.setLength(res.length() - delim.length()); //remove last delim
		}
		return res.toString();
	}

	public static String joinArray(Object[] arr, String delim) {
		StringBuilder res = new StringBuilder("");
		if (arr.length > 0) {
			int i = 0;
			for (i = 0; i < arr.length - 1; i++) {
				res.append(arr[i].toString());
				res.append(delim);
			}
			res.append(arr[i].toString());
		}
		return res.toString();
	}

	public static String strip(String str) {
		// The reluctant group with anchored matches() removes leading and trailing whitespace,
		// e.g. "  ab c " gives "ab c"; DOTALL keeps line breaks inside the string.
		Pattern p = Pattern.compile("\\s*(.*?)\\s*", Pattern.DOTALL);
		Matcher m = p.matcher(str);
		// matches() must run before group(1). The pattern matches any input, so the group is
		// always set.
		m.matches();
		return m.group(1);
	}

	public static void main(String[] args) {
		ArrayList<String> test = new ArrayList<>();
		test.add("abc");
		test.add("def");
		test.add("ghi");
		System.out.println(StringHelp.joinCollection(test, "---"));
		System.out.println("TEST 2");
		String[] test2 = {"abc", "def", "ghi"};
		System.out.println(StringHelp.joinArray(test2, "***"));
	}

}
