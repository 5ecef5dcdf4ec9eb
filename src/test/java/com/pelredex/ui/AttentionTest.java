/*
 * Tests the follow feature: the paged list of followed members, a member's page with follow and
 * unfollow, that member's helps and shares, and the profile with hidden fields and a personal
 * remark. Follows are checked directly in the server's store under its lock. Holding that same
 * lock is also used to hold back replies, so the tests can see what a screen does while a request
 * is still out.
 */
package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelredex.utils.Config;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Job 16: the members I follow, a member's page and profile. */
public class AttentionTest extends JobTestBase {

	/** Scrolls a list to its last row and lets it come to rest, as a member's fling does. */
	static void scrollToEnd(ListView list) {
		// Robolectric does not fling, so the test selects the last row and waits for layout. It
		// then calls the list's scroll listener by hand, ending with the idle state as a real
		// fling does.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		l.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void tapRow(ListView list, int position) {
		// Clicks with a freshly built row view, passing the position as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Returns null when no such follow exists. The lock is reentrant, so callers already holding
	 * it can use this.
	 */
	private static Store.Follow follow(String userid, String friendid) {
		synchronized (server.store) {
			for (Store.Follow f : server.store.follows) {
				if (f.userid.equals(userid) && f.friendid.equals(friendid)) return f;
			}
			return null;
		}
	}

	@Test
	public void followedMembersPageAndProfile() throws Exception {
		String me = member("secret1");
		// Ten members are followed before the friend, so the first page holds 10 rows and the 11th
		// arrives after scrolling.
		for (int i = 0; i < 10; i++) {
			post("/friendly/addFriendly", "userid", me, "friendid", member("secret1"));
		}
		String friend = member("secret1");
		String nick = "友" + friend.substring(5);
		post("/user/updateInfomation", "userid", friend, "nickname", nick, "signtxt", "早起", "company", "ACME", "email", "f@x.cn");
		// Sex, district, position and email are public (1); company and mobile are hidden (0). The
		// profile checks below rely on this.
		post("/authority/updateAuthority", "userid", friend, "power", "[b_sex:1,b_district:1,b_company:0,b_position:1,b_mobile:0,b_email:1,]");
		post("/help/saveHelp", "userid", friend, "title", "求助" + friend, "content", "c");
		post("/share/saveShare", "userid", friend, "title", "分享" + friend, "content", "c");
		post("/friendly/addFriendly", "userid", member("secret1"), "friendid", friend);
		post("/friendly/addFriendly", "userid", me, "friendid", friend);

		MenuContentActivity menu = menu(me, "secret1");
		click(menu, R.id.menu_tl_attention);
		waitFor(() -> menu.findViewById(R.id.myAttion_lv_list) != null);
		ListView list = (ListView) menu.findViewById(R.id.myAttion_lv_list);
		waitFor(() -> list.getCount() == 10);
		assertTrue(screen(menu), screen(menu).contains(nick));
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 11);
		// a recycled row of a member without a signature shows none
		View row = list.getAdapter().getView(0, null, list);
		// Row 0's view is rebound to row 1, a member without a signature, to check that the old
		// signature is cleared.
		list.getAdapter().getView(1, row, list);
		assertEquals("", text(row, R.id.attention_signtxt));

		tapRow(list, 0);
		Intent detailIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		MyAttentionDetailActivity detail = start(MyAttentionDetailActivity.class, detailIntent);
		View d = detail.getWindow().getDecorView();
		waitFor(() -> text(d, R.id.myattention_tv_attentNum).equals("2") && text(d, R.id.myattention_tv_nickname).equals(nick)
				&& text(d, R.id.myattention_tv_addAttention).equals(detail.getString(R.string.myattention_cancel_attention)));
		assertEquals("1", text(d, R.id.myAttention_tv_helpCount));
		assertEquals("1", text(d, R.id.myAttention_tv_shareCount));

		// unfollow: the count drops, and back on the list the member is gone
		click(detail, R.id.myattention_tv_addAttention);
		waitFor(() -> text(d, R.id.myattention_tv_attentNum).equals("1"));
		assertEquals(detail.getString(R.string.myattention_add_attention), text(d, R.id.myattention_tv_addAttention));
		assertTrue(follow(me, friend) == null);
		click(detail, R.id.myattention_iv_back);
		returnTo(menu, detail, detailIntent);
		// Returning from the page reloads the list without the unfollowed member.
		waitFor(() -> list.getCount() == 10 && !screen(menu).contains(nick));

		// follow again from the page
		MyAttentionDetailActivity again = start(MyAttentionDetailActivity.class, detailIntent);
		View a = again.getWindow().getDecorView();
		waitFor(() -> text(a, R.id.myattention_tv_attentNum).equals("1")
				&& text(a, R.id.myattention_tv_addAttention).equals(again.getString(R.string.myattention_add_attention)));
		click(again, R.id.myattention_tv_addAttention);
		waitFor(() -> text(a, R.id.myattention_tv_attentNum).equals("2"));
		assertTrue(follow(me, friend) != null);

		// the member's helps and shares
		waitFor(() -> a.findViewById(R.id.myAttention_rl_help).hasOnClickListeners());
		click(again, R.id.myAttention_rl_help);
		UserHelpActivity helps = next(again, UserHelpActivity.class);
		waitFor(() -> screen(helps).contains("求助" + friend));
		click(again, R.id.myAttention_rl_share);
		UserShareActivity shares = next(again, UserShareActivity.class);
		waitFor(() -> screen(shares).contains("分享" + friend));

		// the profile hides what the member keeps private; my remark is stored and shown
		click(again, R.id.myAttention_rl_detail);
		Intent infoIntent = shadowOf(again).getNextStartedActivityForResult().intent;
		UserInfoDetailActivity info = start(UserInfoDetailActivity.class, infoIntent);
		View in = info.getWindow().getDecorView();
		waitFor(() -> text(in, R.id.detail_tv_nickname).equals(nick));
		// Hidden fields show the not-public text; sex 1 shows as male.
		assertEquals("未公开", text(in, R.id.detail_tv_mobile));
		assertEquals("未公开", text(in, R.id.detail_tv_company));
		assertEquals("f@x.cn", text(in, R.id.detail_tv_email));
		assertEquals("男", text(in, R.id.detail_tv_sex));
		type(info, R.id.detail_et_remark, "老同学");
		// Leaving the profile sends the remark, and the test waits until the store holds it.
		info.onBackPressed();
		waitFor(() -> {
			synchronized (server.store) {
				return "老同学".equals(follow(me, friend).remark);
			}
		});
		returnTo(again, info, infoIntent);
		// The remark is shown in parentheses after the nickname, both on return and when the page
		// loads again from the server.
		assertEquals(nick + "(老同学)", text(a, R.id.myattention_tv_nickname));
		MyAttentionDetailActivity later = start(MyAttentionDetailActivity.class, detailIntent);
		waitFor(() -> text(later.getWindow().getDecorView(), R.id.myattention_tv_nickname).equals(nick + "(老同学)"));
	}

	/**
	 * A pull, or the reload after unfollowing on a member's page, loads page 1 once: a scroll to the
	 * bottom while it is out (the stand-in answers nothing while its store is locked) loads no page.
	 */
	@Test
	public void scrollWhileReloadingLoadsNoPage() throws Exception {
		String me = member("secret1");
		// Twenty follows make two pages of 10.
		for (int i = 0; i < 20; i++) {
			post("/friendly/addFriendly", "userid", me, "friendid", member("secret1"));
		}
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_attention);
		ListView list = (ListView) menu.findViewById(R.id.myAttion_lv_list);
		waitFor(() -> list.getCount() == 10);
		PostsTest.race(list, true);
		assertEquals(10, list.getCount());
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 20);

		tapRow(list, 0);
		Intent detailIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		MyAttentionDetailActivity detail = start(MyAttentionDetailActivity.class, detailIntent);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.myattention_tv_addAttention)
				.equals(detail.getString(R.string.myattention_cancel_attention)));
		click(detail, R.id.myattention_tv_addAttention);
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.myattention_tv_addAttention)
				.equals(detail.getString(R.string.myattention_add_attention)));
		click(detail, R.id.myattention_iv_back);
		// While the lock is held, the reload after unfollowing gets no answer, so the list stays
		// empty and the scroll happens with the reload still out.
		synchronized (server.store) {
			returnTo(menu, detail, detailIntent);
			screen(menu);
			assertEquals(0, list.getChildCount());
			scrollToEnd(list);
		}
		settle();
		// Exactly one page is loaded once the lock is released, so the scroll added no second
		// page.
		assertEquals(10, list.getCount());
	}

	/** A guest may open a member's page (from search) but following is refused with the server's word. */
	@Test
	public void guestCannotFollow() throws Exception {
		String friend = member("secret1");
		MyAttentionDetailActivity page = start(MyAttentionDetailActivity.class, new Intent()
				.putExtra("userid", "iepguest").putExtra("friendid", friend));
		View p = page.getWindow().getDecorView();
		// A guest's page shows 0 followers and offers to follow.
		waitFor(() -> text(p, R.id.myattention_tv_attentNum).equals("0")
				&& text(p, R.id.myattention_tv_addAttention).equals(page.getString(R.string.myattention_add_attention)));
		click(page, R.id.myattention_tv_addAttention);
		waitFor(() -> "请先登录".equals(toast()));
		assertEquals("0", text(p, R.id.myattention_tv_attentNum));
		// The refusal also leaves no follow in the store.
		assertTrue(follow("iepguest", friend) == null);
	}

	/**
	 * A member's helps and shares: after the phone turns one list shows, a long press on the
	 * member's post offers no delete, and leaving while the list loads, which then fails, is fine.
	 */
	@Test
	public void membersPostsListScreens() throws Exception {
		String me = member("pw"), friend = member("pw");
		post("/help/saveHelp", "userid", friend, "title", "H", "content", "c");
		post("/share/saveShare", "userid", friend, "title", "S", "content", "c");
		Intent intent = new Intent().putExtra("userid", me).putExtra("friendid", friend).putExtra("isfriend", true)
				.putExtra("reference", 2);
		for (Class<? extends FragmentActivity> type : Arrays.asList(UserHelpActivity.class, UserShareActivity.class)) {
			// recreate stands in for the phone turning; exactly one fragment afterwards shows the
			// list was not added twice.
			ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(type, intent).setup().recreate();
			settle();
			assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
			ListView list = (ListView) c.get().findViewById(R.id.listview_lv_content);
			waitFor(() -> list.getCount() == 1);
			// The long press is handled (true) but opens no dialog, so no delete is offered.
			assertTrue(list.getChildAt(0).performLongClick());
			assertEquals(null, ShadowDialog.getLatestDialog());
			String url = Config.url;
			// A bad base URL makes this screen's load fail; the finally block restores it for the
			// next screen type and later tests.
			Config.url = server.url() + "/off";
			try {
				// Holding the lock keeps the answer back until the screen has been destroyed.
				synchronized (server.store) { // the answer comes after the screen is gone
					Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
				}
				settle();
			} finally {
				Config.url = url;
			}
		}
	}
}
