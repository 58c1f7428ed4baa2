/*
 * Replaces backslash-u escapes, each followed by up to four hex digits, with the characters they
 * encode. All other text is copied unchanged, and null input returns null.
 */
package com.fenrivik.picfinder.utils;

import java.util.ArrayList;
import java.util.List;

public class Ascii2Native {

    public static String ascii2Native(String ascii) {
        if (ascii == null) {
            return null;
        }

        final String[] segments = ascii.split("\\\\u");
        final List<Integer> pointsList = new ArrayList<>();
        String strTail = null;

        for (int i = 0; i < segments.length; i++) {
            String seg = segments[i];

            int point;

            if (i == 0) {
                if (!StringUtil.isEmpty(seg)) {
                    for (int j = 0; j < seg.length(); j = seg.offsetByCodePoints(j, 1)) {
                        point = seg.codePointAt(j);
                        pointsList.add(point);
                    }
                }
            } else {
                // Only the first four characters after an escape are read as hex; the rest is
                // copied literally. Example: "a", an escape, then "0041bc" splits into "a" and
                // "0041bc", giving 0x41 then b and c, so the result is "aAbc". A group that is
                // empty or not hex throws NumberFormatException.
                if (seg.length() > 4) {
                    strTail = seg.substring(4);
                    seg = seg.substring(0, 4);
                }

                point = Integer.parseInt(seg, 16);

                pointsList.add(point);

                if (strTail != null) {
                    for (int j = 0; j < strTail.length(); j = strTail.offsetByCodePoints(j, 1)) {
                        point = strTail.codePointAt(j);
                        pointsList.add(point);
                    }
                    strTail = null;
                }
            }
        }

        final int[] points = new int[pointsList.size()];

        for (int i = 0; i < pointsList.size(); i++) {
            points[i] = pointsList.get(i);
        }

        // An escaped surrogate pair is added as two separate values that end up as adjacent chars,
        // so the pair still forms one character.
        return new String(points, 0, points.length);
    }

}
