/*
 * Checks the first run: MainActivity starts the guide, closing the guide leads to the menu as
 * guest, and a load time is stored so that a second launch behaves differently.
 */
package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.pelredex.repository.LoginRepository;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTestBase {

	/** Job 1: the first run shows the guide, which ends in the menu as guest and is not shown again. */
	@Test
	public void firstRunShowsGuideThenMenuAsGuest() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent guideIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		PagerLoaderActivity guide = start(PagerLoaderActivity.class, guideIntent);
		assertTrue(texts(guide.getWindow().getDecorView()), texts(guide.getWindow().getDecorView()).contains("求助"));
		guide.onBackPressed();
		// returnTo hands the guide's result back to main, which then opens the menu.
		returnTo(main, guide, guideIntent);
		MenuContentActivity menu = next(main, MenuContentActivity.class);
		assertEquals("iepguest", menu.getUserid());
		assertTrue(LoginRepository.getLoadTime(main) > 0);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second launch is checked through its content view holding exactly one child.
		assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
	}
}
