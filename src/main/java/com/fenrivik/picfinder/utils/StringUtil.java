/*
 * Static helpers for slicing and splitting a StringBuilder, null-tolerant empty and equality
 * checks, and a hex digest of a string.
 */
package com.fenrivik.picfinder.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字列編集用のUtilityクラス
 */
public class StringUtil {

    /**
     * StringBuilderクラスからsubStringメソッド
     *
     * @param str         StringBuilderクラス
     * @param startIndex  開始インデックス
     * @param endIndex    終了インデックス
     * @return StringBuilderクラス
     */
    public static StringBuilder subString(StringBuilder str, int startIndex, int endIndex) {
        // Copies the chars from startIndex up to, but not including, endIndex into a new builder.
        // An endIndex below startIndex gives a negative array size and throws.
        char[] value = new char[endIndex - startIndex];
        str.getChars(startIndex, endIndex, value, 0);
        StringBuilder stringBuilder = new StringBuilder(value.length);
        return stringBuilder.append(value);
    }

    /**
     * StringBuilderクラスからsplitメソッド
     *
     * @param str        StringBuilderクラス
     * @param separator  区切り文字
     * @return StringBuilderクラスの配列
     */
    public static StringBuilder[] split(StringBuilder str, String separator) {
        List<StringBuilder> stringBuilderArrayList = new ArrayList<>();
        // Each separator ends a piece, and the text after the last separator is always added. So
        // a,b, split on a comma gives a, b and an empty piece, and text without the separator
        // gives one piece.
        int i = str.indexOf(separator);
        int separatorLength = separator.length();
        int pos = 0;
        while (i != -1) {
            stringBuilderArrayList.add(subString(str, pos, i));
            pos = i + separatorLength;
            i = str.indexOf(separator, pos);
        }
        stringBuilderArrayList.add(subString(str, pos, str.length()));
        return stringBuilderArrayList.toArray(new StringBuilder[0]);
    }

    /**
     * 文字列が空文字かどうかを判定する。
     *
     * @param s  文字列
     * @return 文字列が空文字の場合にtrueを返す。それ以外はfalseを返す。
     */
    public static boolean isEmpty(String s) {
        if (s == null) return true;
        if (s.length() != 0) return false;
        return true;
    }

    /**
     * 文字列同士を比較して一致しているかどうかを判定する。
     *
     * @param s1  文字列1
     * @param s2  文字列2
     * @return 文字列が一致する場合にtrueを返す。それ以外はfalseを返す。
     */
    public static boolean equals(String s1, String s2) {
        // Two nulls count as equal, and a single null never equals a string.
        if (s1 == null && s2 == null) return true;
        if (s1 == null && s2 != null) return false;
        if (s1 != null && s2 == null) return false;
        return s1.equals(s2);
    }

    /**
     * ハッシュ生成
     *
     * @param data 文字列
     * @return ハッシュ文字列
     */
    public static String hash(String data) {
        try {
            // The bytes come from the platform default charset. Each digest byte is masked to
            // 0..255 and written as two lowercase hex digits, giving 64 characters for SHA-256.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                hex.append(String.format("%02x", 0xff & bytes[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA256が無い場合はMD5でハッシュを生成
            try {
                // The fallback gives 32 hex characters. If neither algorithm exists, the input
                // itself is returned.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(data.getBytes());
                byte[] bytes = digest.digest();
                StringBuffer hex = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    hex.append(String.format("%02x", 0xff & bytes[i]));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e2) {
                // 何もしない
            }
        }
        return data;
    }

}
