/*
 * With the network type set to -1, meaning no connection, the main screen still launches, shows
 * its no-network button and creates both the left and the right menu frames.
 */
package com.talvobex.education;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchesWithBothMenusOnTheNoNetworkPath() throws Exception {
		Host.startServer();
		Host.network(-1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.am_btn_no_wifi).getVisibility());
		assertNotNull(main.findViewById(R.id.menu_frame));
		assertNotNull(main.findViewById(R.id.menu_right_frame));
	}
}
