package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: my collect, help and share tabs: open a collected post, remove a collection. */
public class MyCollectTest extends JobTestBase {

	/** The list of tab pos of the section shown last, once it shows rows. */
	static ListView tab(MenuContentActivity menu, int pagerId, int pos) {
		Fragment section = menu.getSupportFragmentManager().findFragmentById(R.id.menuContent_fg_content);
		Fragment page = section.getChildFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pos);
		ListView lv = (ListView) page.getView().findViewById(R.id.listview_lv_content);
		waitFor(() -> lv.getCount() > 0);
		return lv;
	}

	/** The titles the list shows, one a line. */
	static String titles(ListView lv, int titleId) {
		ListAdapter a = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			sb.append(text(a.getView(i, null, lv), titleId)).append('\n');
		}
		return sb.toString();
	}

	/** A long press on row pos and the DelDialog's delete, until the server's answer shows. */
	static void delete(ListView lv, int pos) {
		ShadowToast.reset();
		assertTrue(lv.getChildAt(pos - lv.getFirstVisiblePosition()).performLongClick());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick());
		waitFor(() -> "删除成功".equals(toast()));
	}

	static boolean collected(String userid, String contentid) {
		synchronized (server.store) {
			return server.store.collects.stream().anyMatch(c -> c.userid.equals(userid) && c.contentid.equals(contentid));
		}
	}

	@Test
	public void collectedPostsOpenAndAreRemoved() throws Exception {
		String author = member("pw1"), me = member("pw2");
		String help = post("/help/saveHelp", "userid", author, "title", "H1", "content", "c").getString("contentid");
		String[] shares = new String[2];
		for (int i = 0; i < 2; i++) {
			shares[i] = post("/share/saveShare", "userid", author, "title", "S" + i, "content", "c").getString("contentid");
		}
		for (String id : new String[] { help, shares[0], shares[1] }) {
			post("/collect/addCollect", "userid", me, "contentid", id, "type", id.startsWith("help") ? "1" : "2");
		}
		// the member looks at the share list before opening my collect
		MenuContentActivity menu = menu(me, "pw2", R.id.menu_tl_share, R.id.menu_tl_collect);

		// help tab: the collected help opens its detail screen, and a long press removes it
		ListView helps = tab(menu, R.id.vPager, 0);
		assertEquals("H1\n", titles(helps, R.id.searchContent_tv_content));
		helps.performItemClick(null, 0, 0);
		Intent sent = shadowOf(menu).getNextStartedActivityForResult().intent;
		HelpDetailActivity helpDetail = start(HelpDetailActivity.class, sent);
		waitFor(() -> text(helpDetail.getWindow().getDecorView(), R.id.contentShow_tv_title).equals("H1"));
		delete(helps, 0);
		assertEquals(0, helps.getCount());
		assertTrue(!collected(me, help));

		// share tab: newest first; one share is uncollected in its detail screen and leaves the list
		menu.findViewById(R.id.myCollect_rb_share).performClick();
		ListView list = tab(menu, R.id.vPager, 1);
		assertEquals("S1\nS0\n", titles(list, R.id.searchContent_tv_content));
		list.performItemClick(null, 1, 1);
		sent = shadowOf(menu).getNextStartedActivityForResult().intent;
		ShareDetailActivity shareDetail = start(ShareDetailActivity.class, sent);
		waitFor(() -> text(shareDetail.getWindow().getDecorView(), R.id.contentShow_tv_title).equals("S0"));
		click(shareDetail, R.id.userInfo_iv_collect);
		waitFor(() -> text(shareDetail.getWindow().getDecorView(), R.id.userInfo_tv_collectCount).equals("0"));
		assertTrue(!collected(me, shares[0]));
		click(shareDetail, R.id.shareDetail_Item_Left);
		returnTo(menu, shareDetail, sent);
		assertEquals("S1\n", titles(list, R.id.searchContent_tv_content));

		// and the other by a long press, on the server too
		delete(list, 0);
		assertEquals(0, list.getCount());
		assertTrue(!collected(me, shares[1]));
	}

	/** Pulls and page loads do not mix, and a failed pull keeps the next page, in both tabs. */
	@Test
	public void pullsAndPageLoadsShowEachPostOnce() throws Exception {
		String author = member("pw1"), me = member("pw2");
		for (int i = 0; i < 21; i++) {
			for (String path : new String[] { "/help/saveHelp", "/share/saveShare" }) {
				String id = post(path, "userid", author, "title", "T" + i, "content", "c").getString("contentid");
				post("/collect/addCollect", "userid", me, "contentid", id, "type", id.startsWith("help") ? "1" : "2");
			}
		}
		MenuContentActivity menu = menu(me, "pw2", R.id.menu_tl_collect);
		PostsTest.pagesOnce(tab(menu, R.id.vPager, 0), R.id.searchContent_tv_content, "T");
		menu.findViewById(R.id.myCollect_rb_share).performClick();
		PostsTest.pagesOnce(tab(menu, R.id.vPager, 1), R.id.searchContent_tv_content, "T");
	}
}
