/*
 * Checks that AudioUtils.getAppInfo builds the name and version lines from the Robolectric test
 * application.
 */
package com.dalravik.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

	@Test
	public void appInfoHoldsTheNameAndVersion() {
		assertEquals("App Name:AudioCommunication\nApp Version:1.0.2\n",
				AudioUtils.getAppInfo(RuntimeEnvironment.getApplication()));
	}
}
