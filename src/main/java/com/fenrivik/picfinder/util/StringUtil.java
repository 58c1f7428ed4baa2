/*
 * Provides substring and split helpers that work directly on StringBuilder, plus a check for null
 * or empty strings.
 */
package com.fenrivik.picfinder.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	public static StringBuilder subString(StringBuilder builder, int start,
			int end) {
		char[] chrs = new char[end - start];
		builder.getChars(start, end, chrs, 0);

		StringBuilder ret = new StringBuilder(chrs.length);
		ret.append(chrs);

		return ret;
	}

	/**
	 * Splits on each literal occurrence of exp, not a regex. Pieces can be empty, e.g. "a,,b" on
	 * "," gives a, an empty piece, and b. With no match, the result is one piece holding the whole
	 * text.
	 */
	public static StringBuilder[] split(StringBuilder builder, String exp) {
		List<StringBuilder> names = new ArrayList<StringBuilder>();

		int start = 0;
		int end = builder.indexOf(exp);

		int len = exp.length();
		while (end != -1) {
			names.add(subString(builder, start, end));
			start = end + len;
			end = builder.indexOf(exp, start);
		}
		names.add(subString(builder, start, builder.length()));

		return names.toArray(new StringBuilder[0]);
	}

	public static boolean isEmpty(String src) {
		return src == null || src.length() == 0;
	}
}
