/*
 * Checks that ascii2Native decodes backslash-u escapes (the input's é and ü) while keeping literal
 * characters, including the ß and the surrogate-pair emoji, unchanged.
 */
package com.fenrivik.picfinder.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Ascii2NativeTest {

	@Test
	public void escapesAreDecodedAndOtherCharactersKeptWhole() {
		assertEquals("caf\u00e9 \ud83d\udc31 s\u00fc\u00df \ud83c\udf35",
				Ascii2Native.ascii2Native("caf\\u00e9 \ud83d\udc31 s\\u00fc\u00df \ud83c\udf35"));
	}
}
