package com.pelredex.ui;

import static com.pelredex.ui.MyCollectTest.delete;
import static com.pelredex.ui.MyCollectTest.tab;
import static com.pelredex.ui.MyCollectTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 15: my publish, help and share tabs: open an own post, delete it there or by a long press. */
public class MyPublishTest extends JobTestBase {

	/** Opens the detail screen the menu started last, deletes the post from its popup, returns. */
	static void deleteInDetail(MenuContentActivity menu, Class<? extends Activity> type, String title) {
		Intent sent = shadowOf(menu).getNextStartedActivityForResult().intent;
		Activity detail = start(type, sent);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_title).equals(title));
		click(detail, R.id.shareDetail_Item_right);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(R.id.popup_tv_delete).performClick());
		waitFor(detail::isFinishing);
		returnTo(menu, detail, sent);
	}

	static boolean deleted(String id) {
		synchronized (server.store) {
			return server.store.post(id).isdel;
		}
	}

	@Test
	public void ownPostsOpenAndAreDeleted() throws Exception {
		String me = member("pw");
		String[] ids = new String[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = post(i < 2 ? "/help/saveHelp" : "/share/saveShare", "userid", me, "title", "P" + i, "content", "c")
					.getString("contentid");
		}
		MenuContentActivity menu = menu(me, "pw", R.id.menu_tl_publish);

		// help tab, newest first: one help deleted in its detail screen leaves the list, one by a long press
		ListView helps = tab(menu, R.id.myPublish_vPager, 0);
		assertEquals("P1\nP0\n", titles(helps, R.id.content_title_tv_content));
		helps.performItemClick(null, 0, 0);
		deleteInDetail(menu, MyHelpDetailActivity.class, "P1");
		waitFor(() -> titles(helps, R.id.content_title_tv_content).equals("P0\n"));
		delete(helps, 0);
		assertEquals(0, helps.getCount());
		assertTrue(deleted(ids[0]) && deleted(ids[1]));

		// share tab: the same both ways
		menu.findViewById(R.id.myPublish_rb_share).performClick();
		ListView shares = tab(menu, R.id.myPublish_vPager, 1);
		assertEquals("P3\nP2\n", titles(shares, R.id.content_title_tv_content));
		shares.performItemClick(null, 1, 1);
		deleteInDetail(menu, MyShareDetailActivity.class, "P2");
		waitFor(() -> titles(shares, R.id.content_title_tv_content).equals("P3\n"));
		delete(shares, 0);
		assertEquals(0, shares.getCount());
		assertTrue(deleted(ids[2]) && deleted(ids[3]));
	}

	/** Pulls and page loads do not mix, and a failed pull keeps the next page, in both tabs. */
	@Test
	public void pullsAndPageLoadsShowEachPostOnce() throws Exception {
		String me = member("pw");
		for (int i = 0; i < 21; i++) {
			post("/help/saveHelp", "userid", me, "title", "T" + i, "content", "c");
			post("/share/saveShare", "userid", me, "title", "T" + i, "content", "c");
		}
		MenuContentActivity menu = menu(me, "pw", R.id.menu_tl_publish);
		PostsTest.pagesOnce(tab(menu, R.id.myPublish_vPager, 0), R.id.content_title_tv_content, "T");
		menu.findViewById(R.id.myPublish_rb_share).performClick();
		PostsTest.pagesOnce(tab(menu, R.id.myPublish_vPager, 1), R.id.content_title_tv_content, "T");
	}
}
