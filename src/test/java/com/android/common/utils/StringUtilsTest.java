/*
 * Fixes StringUtils' edge cases: how truncate fits the ellipsis, what counts as blank, and which
 * side trimLineBreaks strips.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void truncateKeepsTheEllipsisInsideTheLimit() {
		// The three dots count toward the limit of 6, so three characters remain: abc plus ... is
		// 6.
		assertEquals("abc...", StringUtils.truncate("abcdefgh", 6));
		assertEquals("abcdef", StringUtils.truncate("abcdef", 6));
		// Whitespace-only input gives an empty string, not dots.
		assertEquals("", StringUtils.truncate(" \n", 6));
	}

	@Test
	public void blankMeansNullEmptyOrWhitespace() {
		assertTrue(StringUtils.isBlank(null));
		assertTrue(StringUtils.isBlank(""));
		assertTrue(StringUtils.isBlank(" \t\n"));
		assertFalse(StringUtils.isBlank(" a "));
	}

	@Test
	public void trimLineBreaksStripsLeadingBreaksAndTrailingWhitespace() {
		// The leading \r\n goes but the leading space stays; the trailing space, tab and break all
		// go.
		assertEquals(" a b", StringUtils.trimLineBreaks("\r\n a b \t\r\n"));
		String clean = "a b";
		// Input with nothing to strip comes back as the same instance.
		assertSame(clean, StringUtils.trimLineBreaks(clean));
		assertEquals("", StringUtils.trimLineBreaks("\r\n"));
	}
}
