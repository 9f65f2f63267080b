/*
 * Checks that JsonUtils' opt getters return stored values. A missing key, a value of another type,
 * or a null object gives null, 0 or false instead of throwing.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
	private static final String JSON = "{\"s\":\"x\",\"l\":12345678901,\"i\":7,\"b\":true,\"d\":1.5,\"a\":[1,2]}";

	@Test
	public void gettersReturnTheValues() throws Exception {
		JSONObject o = new JSONObject(JSON);
		assertEquals("x", JsonUtils.optString(o, "s"));
		// 12345678901 exceeds int range, so it needs the long getter.
		assertEquals(12345678901L, JsonUtils.optLong(o, "l"));
		assertEquals(7, JsonUtils.optInt(o, "i"));
		assertTrue(JsonUtils.optBoolean(o, "b"));
		assertEquals(1.5, JsonUtils.optDouble(o, "d"), 0);
		assertEquals(2, JsonUtils.optJsonArray(o, "a").length());
	}

	@Test
	public void missingKeyWrongTypeAndNullObjectGiveDefaults() throws Exception {
		JSONObject o = new JSONObject(JSON);
		assertNull(JsonUtils.optString(o, "none"));
		assertEquals(0, JsonUtils.optInt(o, "none"));

		assertNull(JsonUtils.optJsonArray(o, "s"));
		assertEquals(0, JsonUtils.optLong(o, "a"));
		assertEquals(0, JsonUtils.optInt(o, "s"));
		assertFalse(JsonUtils.optBoolean(o, "s"));
		assertEquals(0, JsonUtils.optDouble(o, "a"), 0);

		// A null object yields defaults instead of a NullPointerException.
		assertNull(JsonUtils.optString(null, "s"));
		assertFalse(JsonUtils.optBoolean(null, "b"));
	}
}
