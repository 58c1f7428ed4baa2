/*
 * Maps content URIs to ImgUriEnum constants. The constructor registers each constant's path and
 * code under one fixed authority in a UriMatcher, and indexes the same constants by code in a
 * SparseArray. matchUri turns a URI into a code, then looks the constant up by that code, so both
 * tables must be built from the same constants.
 */
package com.fenrivik.picfinder.models.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class ImgUriMatcher {

    private UriMatcher mUriMatcher;
    private SparseArray<ImgUriEnum> mEnumsMap;

    public ImgUriMatcher() {
        mEnumsMap = new SparseArray<>();
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        buildUriMatcher();
    }

    private void buildUriMatcher() {
        final String authority = "com.fenrivik.picfinder";

        final ImgUriEnum[] values = ImgUriEnum.values();

        for (int i = 0; i < values.length; i++) {
            mUriMatcher.addURI(authority, values[i].path, values[i].code);
        }

        buildEnumsMap();
    }

    private void buildEnumsMap() {
        final ImgUriEnum[] values = ImgUriEnum.values();

        for (int i = 0; i < values.length; i++) {
            mEnumsMap.put(values[i].code, values[i]);
        }
    }

    public ImgUriEnum matchUri(Uri uri) {
        final int code = mUriMatcher.match(uri);

        try {
            return matchCode(code);
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    /**
     * An unregistered URI gives UriMatcher.NO_MATCH (-1), which finds no entry here and throws;
     * matchUri rethrows with the URI in the message. If two constants share a code, put keeps the
     * later one.
     */
    public ImgUriEnum matchCode(int code) {
        final ImgUriEnum imgUriEnum = mEnumsMap.get(code);

        if (imgUriEnum != null) {
            return imgUriEnum;
        } else {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }
    }

}
