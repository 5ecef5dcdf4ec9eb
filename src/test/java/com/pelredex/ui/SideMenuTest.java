/*
 * Checks the side menu of the menu screen, where the sliding view's scroll offset tells open (0)
 * from closed (above 0). The first test seeds a like and a comment from another member to get two
 * unread messages, then opens the menu from each section in turn and picks every row. The second
 * test checks that a guest is sent to log in. shown finds the single visible section fragment.
 */
package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;

public class SideMenuTest extends JobTestBase {

	/** The one section fragment that is added and not hidden. */
	static Fragment shown(MenuContentActivity menu) {
		Fragment found = null;
		for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
			// Null entries in the fragment list are skipped. A second visible fragment fails the
			// test, and null is returned when none is visible.
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertTrue("two sections shown", found == null);
				found = f;
			}
		}
		return found;
	}

	/** Job 8: each section's menu icon opens the menu (with the unread count), a row closes it and shows its section, the mask closes it. */
	@Test
	public void menuOpensWithBadgeAndRowsShowSections() throws Exception {
		String me = member("pw1"), other = member("pw2");
		String helpid = post("/help/saveHelp", "userid", me, "title", "t", "content", "c").getString("contentid");
		// The like and the comment by other on me's help give two unread messages, hence the badge
		// "2".
		post("/like/updateLike", "userid", other, "parentid", helpid, "type", "1");
		post("/comment/addComment", "commentuserid", other, "parentid", helpid, "type", "1", "content", "hi", "touserid", "0", "isauthor", "false");
		MenuContentActivity menu = menu(me, "pw1");
		View sliding = menu.findViewById(R.id.menu_id);
		View badge = menu.findViewById(R.id.menu_tv_messageCount);
		// The menu starts closed.
		assertTrue(sliding.getScrollX() > 0);
		int[] rows = {R.id.menu_tl_share, R.id.menu_tl_publish, R.id.menu_tl_collect, R.id.menu_tl_attention,
				R.id.menu_tl_message, R.id.menu_tl_account, R.id.menu_tl_aboutus, R.id.menu_tl_help};
		Class<?>[] sections = {ShareFragment.class, MyPublishFragment.class, MyCollectFragment.class,
				MyAttentionFragment.class, MessageFragment.class, AccountFragment.class, AboutIepFragment.class,
				HelpFragment.class};
		for (int i = 0; i < rows.length; i++) {
			assertTrue(PostsTest.byText(shown(menu).getView(), "菜单").performClick());
			assertEquals(0, sliding.getScrollX());
			if (i == 0) {
				// The badge is checked only on the first opening, once its count has loaded.
				waitFor(() -> badge.getVisibility() == View.VISIBLE);
				assertEquals("2", text(badge, R.id.menu_tv_messageCount));
			}
			click(menu, rows[i]);
			assertTrue(sliding.getScrollX() > 0);
			Class<?> section = sections[i];
			// The wait ends when the row's section is the only one shown and its view exists.
			waitFor(() -> section.isInstance(shown(menu)) && shown(menu).getView() != null);
		}
		assertTrue(PostsTest.byText(shown(menu).getView(), "菜单").performClick());
		assertEquals(0, sliding.getScrollX());
		click(menu, R.id.zhezhao);
		assertTrue(sliding.getScrollX() > 0);
		click(menu, R.id.menu_btn_search);
		// The search screen gets the member's id as its "userid" extra.
		assertEquals(me, next(menu, SearchActivity.class).getIntent().getStringExtra("userid"));
	}

	/** Job 8: a guest is sent to log in for the members' sections and stays on the help list. */
	@Test
	public void guestIsSentToLoginForMemberSections() {
		// The guest signs in with no password.
		MenuContentActivity menu = menu("iepguest", null);
		for (int row : new int[] {R.id.menu_tl_publish, R.id.menu_tl_collect, R.id.menu_tl_attention,
				R.id.menu_tl_message, R.id.menu_tl_account}) {
			click(menu, row);
			// Each member-only row starts LoginActivity while the help list stays shown.
			assertEquals(LoginActivity.class.getName(),
					shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
			assertTrue(shown(menu) instanceof HelpFragment);
		}
	}
}
