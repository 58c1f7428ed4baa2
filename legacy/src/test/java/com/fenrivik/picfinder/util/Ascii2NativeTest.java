package com.fenrivik.picfinder.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Ascii2NativeTest {

	@Test
	public void escapesAreDecodedAndOtherCharactersKeptWhole() {
		assertEquals("\ud83d\udc31 caf\u00e9 \ud83c\udf35!",
				Ascii2Native.ascii2Native("\ud83d\udc31 caf\\u00e9 \ud83c\udf35!"));
	}
}
