/*
 * Turns text containing backslash-u escapes into the characters they encode, copying the text
 * between escapes unchanged; null input returns null.
 */
package com.fenrivik.picfinder.util;

import java.util.ArrayList;
import java.util.List;

public class Ascii2Native {
	public static String ascii2Native(String src) {
		if (src != null) {
			String[] uni = src.split("\\\\u");
			List<Integer> codes = new ArrayList<Integer>();
			String k = null;

			for (int i = 0; i < uni.length; i++) {
				String s = uni[i];

				// The piece before the first escape has no hex prefix, so it is copied code point
				// by code point.
				if (i == 0) {
					if (!StringUtil.isEmpty(s)) {
						for (int j = 0; j < s.length(); j = s.offsetByCodePoints(j, 1)) {
							codes.add(s.codePointAt(j));
						}
					}
					continue;
				}

				// Only the first four characters after an escape are parsed as hex; the rest is
				// literal text added after the decoded value, e.g. "0041bc" gives A then "bc".
				if (s.length() > 4) {
					k = s.substring(4);
					s = s.substring(0, 4);
				}

				codes.add(Integer.parseInt(s, 16));

				if (k != null) {
					for (int j = 0; j < k.length(); j = k.offsetByCodePoints(j, 1)) {
						codes.add(k.codePointAt(j));
					}
					k = null;
				}
			}

			int[] codesInt = new int[codes.size()];

			for (int i = 0; i < codes.size(); i++) {
				codesInt[i] = codes.get(i);
			}

			return new String(codesInt, 0, codesInt.length);
		}

		return null;
	}
}
