package fr.pelmerel.s2l;

import fr.pelmerel.xmlParser.SimulinkNode;

import java.math.BigDecimal;

/**
 * String and number helpers shared by the translator.
 */
public class Util {

	/** Drops the last n characters of s. */
	public static String cut(String s, int n) {
		return s.substring(0, s.length() - n);
	}

	/**
	 * The greatest common divisor of two periods, gcd(x, 0) = x. The periods are taken as the
	 * decimals they print as, so gcd(0.1, 0.25) is 0.05.
	 */
	public static double gcd(double a, double b) {
		if (b == 0) return a;
		if (a == 0) return b;
		BigDecimal x = BigDecimal.valueOf(a).abs();
		BigDecimal y = BigDecimal.valueOf(b).abs();
		int scale = Math.max(Math.max(x.scale(), y.scale()), 0);
		return new BigDecimal(x.movePointRight(scale).toBigInteger().gcd(y.movePointRight(scale).toBigInteger()), scale).doubleValue();
	}

	/** A valid Lustre identifier: every character but letters, digits and '_' becomes '_'. */
	public static String eliminateSymbols(String name) {
		return name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public static String getFullName(SimulinkNode node) {
		return getFullName(node, "/");
	}

	/** The names from the root system down to node, joined by sep. */
	public static String getFullName(SimulinkNode node, String sep) {
		String name = node.getName();
		for (SimulinkNode p = node.getParent(); p != null; p = p.getParent())
			name = p.getName() + sep + name;
		return name;
	}

	public static String printstr(String s, int width) {
		return printstr(s, width, " ");
	}

	/** Pads s with pad up to width characters; a longer s is kept whole. */
	public static String printstr(String s, int width, String pad) {
		while (s.length() < width)
			s += pad;
		return s;
	}

	/** A Lustre comment banner around the title. */
	public static String middleOfComments(String title) {
		String line = printstr("", 60, "-");
		return "\n" + line + "\n--" + printstr(printstr("", (56 - title.length()) / 2) + title, 56) + "--\n" + line + "\n\n";
	}

	/** True for a number or true/false, false for a workspace name. */
	public static boolean isSimValue(String value) {
		return value.equals("true") || value.equals("false")
			|| value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}
}
