/*
 * Looks up resources by name and type at runtime. The app_name string is found, and an unknown
 * name gives 0, which means no resource.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

	@Test
	public void findsTheAppsResourcesByName() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("Common Utils", app.getString(ResourceUtils.getResourceId(app, "app_name", "string")));
		assertEquals(0, ResourceUtils.getResourceId(app, "no_such_name", "string"));
	}
}
