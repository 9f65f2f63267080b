/*
 * Checks ActionThrottle's repeat detection with real sleeps; its state carries over between calls.
 */
package com.android.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionThrottleTest {

	@Test
	public void callsWithinTheIntervalOfTheLastAcceptedOneAreRepeats() throws Exception {
		// A zero interval accepts the call and starts a new interval now.
		assertFalse(ActionThrottle.isWithinInterval(0));
		assertTrue(ActionThrottle.isRepeatedCall());
		Thread.sleep(30);
		// A repeat does not move the interval's start.
		assertTrue(ActionThrottle.isWithinInterval(1000));
		Thread.sleep(30);
		// About 60 ms have passed since the accepted call, more than 50, so the call is accepted.
		assertFalse(ActionThrottle.isWithinInterval(50));
	}
}
