/*
 * Compares dotted version strings numerically, part by part, and pads the shorter one with zeros.
 */
package cn.uc.paysdk.common.utils;

public class VersionUtil {

	/**
	 * Compares dotted versions part by part as numbers: above 0 when a is newer, below 0 when b is
	 * newer, 0 when they are equal. A missing or non-numeric part counts as 0, so "1.0" equals
	 * "1.0.0" and "1.10" is newer than "1.9".
	 */
	public static int versionCompare(String a, String b) {
		// A null argument throws NullPointerException here, since neither string is checked first.
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		// Loops to the length of the longer list: "1.2" against "1.2.1" matches 1=1 and 2=2, then
		// compares 0 with 1 and gives a value below 0.
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int result = Integer.compare(part(partsA, i), part(partsB, i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		try {
			return Integer.parseInt(parts[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
