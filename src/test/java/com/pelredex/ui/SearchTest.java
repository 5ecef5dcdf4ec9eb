/*
 * Drives the search screen under Robolectric, using the helpers of JobTestBase. Each test makes
 * members, seeds nicknames and posts by posting to the server's calls, then opens the search
 * screen from the menu and types into its text field. The tab helper finds each tab's list by its
 * adapter class, and open waits until both lists exist. The tests then wait on list counts and on
 * screen text to check paging, opening details, emptying of the members tab and which typed text
 * wins.
 */
package com.pelredex.ui;

import static com.pelredex.ui.AttentionTest.scrollToEnd;
import static com.pelredex.ui.AttentionTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

/** Job 17: search for members and posts. */
public class SearchTest extends JobTestBase {

	/** The list of the search tab whose rows come from an adapter of that type. */
	private static ListView tab(View v, Class<?> adapter) {
		// Depth-first walk of the view tree that returns the first ListView whose adapter is of
		// the given class; a list with no adapter never matches, and null comes back when nothing
		// matches.
		if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = tab(((ViewGroup) v).getChildAt(i), adapter);
				if (l != null) return l;
			}
		}
		return null;
	}

	/** The search screen, opened by the member from the menu's 搜索, once both tabs hold their lists. */
	private static SearchActivity open(String me) {
		MenuContentActivity menu = menu(me, "secret1");
		click(menu, R.id.menu_btn_search);
		SearchActivity search = next(menu, SearchActivity.class);
		// Each check walks the whole decor view, so the wait ends only once both tab lists are
		// attached.
		waitFor(() -> tab(search.getWindow().getDecorView(), SearchUserAdapter.class) != null
				&& tab(search.getWindow().getDecorView(), SearchContentAdapter.class) != null);
		return search;
	}

	@Test
	public void findsMembersAndPostsPagesAndOpensThem() throws Exception {
		String me = member("secret1");
		// The word is built from this member's id from its seventh character on, so it changes
		// with the id.
		String word = "寻" + me.substring(6);
		String found = member("secret1");
		post("/user/updateInfomation", "userid", found, "nickname", "老" + word);
		// Ten helps plus one share make eleven matches. With a page size of 10, the first page
		// shows 10 rows and the eleventh arrives only after a scroll.
		for (int i = 0; i < 10; i++) {
			post("/help/saveHelp", "userid", found, "title", word + "求助" + i, "content", "c");
		}
		post("/share/saveShare", "userid", found, "title", word + "分享", "content", "c");

		SearchActivity search = open(me);
		ListView users = tab(search.getWindow().getDecorView(), SearchUserAdapter.class);
		ListView posts = tab(search.getWindow().getDecorView(), SearchContentAdapter.class);

		// one character starts no search (it would match every member); the whole word finds both
		type(search, R.id.search_et_title, "1");
		type(search, R.id.search_et_title, word);
		// Only found matches the members tab, through its nickname "老"+word; me's id lacks the
		// leading "寻", so me is not listed.
		waitFor(() -> posts.getCount() == 10 && users.getCount() > 0);
		assertEquals(1, users.getCount());
		waitFor(() -> screen(search).contains(word + "分享"));
		// Reaching the bottom loads page 2, which holds only the oldest post, 求助0.
		scrollToEnd(posts);
		waitFor(() -> posts.getCount() == 11);
		// Row 10 must be scrolled into view before its title can appear in the screen text.
		posts.setSelection(10);
		waitFor(() -> screen(search).contains(word + "求助0"));

		// Results are newest first, so row 0 is the share (posted last) and row 10 is help 0
		// (posted first); each row opens the detail screen of its own type.
		tapRow(posts, 0);
		ShareDetailActivity share = next(search, ShareDetailActivity.class);
		waitFor(() -> screen(share).contains(word + "分享"));
		tapRow(posts, 10);
		HelpDetailActivity help = next(search, HelpDetailActivity.class);
		waitFor(() -> screen(help).contains(word + "求助0"));

		search.findViewById(R.id.search_rb_user).performClick();
		tapRow(users, 0);
		// The profile screen is started for result, so the test reads its intent and starts it
		// itself.
		Intent page = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(found, page.getStringExtra("friendid"));
		MyAttentionDetailActivity detail = start(MyAttentionDetailActivity.class, page);
		// helpCount is 10 because only found's ten helps count; its share is counted apart.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.myAttention_tv_helpCount).equals("10")
				&& text(detail.getWindow().getDecorView(), R.id.myattention_tv_nickname).equals("老" + word));
	}

	/** A search that finds posts but no member empties the members tab, and a tap there is safe. */
	@Test
	public void searchWithoutMembersEmptiesTheMembersTab() throws Exception {
		String me = member("secret1");
		String word = me.substring(6);
		// "大山雀"+word also contains "山雀"+word, so this search finds both new members.
		post("/user/updateInfomation", "userid", member("secret1"), "nickname", "山雀" + word);
		post("/user/updateInfomation", "userid", member("secret1"), "nickname", "大山雀" + word);
		post("/help/saveHelp", "userid", me, "title", "蓝尾鸲" + word, "content", "c");

		SearchActivity search = open(me);
		ListView users = tab(search.getWindow().getDecorView(), SearchUserAdapter.class);
		ListView posts = tab(search.getWindow().getDecorView(), SearchContentAdapter.class);
		search.findViewById(R.id.search_rb_user).performClick();
		type(search, R.id.search_et_title, "山雀" + word);
		// getChildCount counts the rows laid out, not the adapter's items.
		waitFor(() -> users.getChildCount() == 2);

		// This text matches the help title but no nickname or id, so the members tab must empty.
		type(search, R.id.search_et_title, "蓝尾鸲" + word);
		waitFor(() -> posts.getCount() == 1);
		assertEquals(0, users.getCount());
		// A down and up at (10,10), where the first row used to be, taps an empty list.
		long t = SystemClock.uptimeMillis();
		users.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		users.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
		assertEquals(0, users.getChildCount());
	}

	/** Typing on before the first reply: only the posts of the text now typed show. */
	@Test
	public void quickTypingShowsOnlyTheLastText() throws Exception {
		String me = member("secret1");
		String word = me.substring(6);
		// The first text matches both titles; the longer one matches only the second.
		post("/help/saveHelp", "userid", me, "title", "松鸦" + word, "content", "c");
		post("/help/saveHelp", "userid", me, "title", "松鸦" + word + "巢", "content", "c");

		SearchActivity search = open(me);
		ListView posts = tab(search.getWindow().getDecorView(), SearchContentAdapter.class);
		// The second search is typed without waiting for the first reply. A count of 1 shows that
		// a late first reply does not replace the newer result.
		type(search, R.id.search_et_title, "松鸦" + word);
		type(search, R.id.search_et_title, "松鸦" + word + "巢");
		settle();
		assertEquals(1, posts.getCount());
	}

	/** A pull loads page 1 once: a scroll to the bottom while it is out (store locked) loads no page. */
	@Test
	public void scrollWhilePullingLoadsNoPage() throws Exception {
		String me = member("secret1");
		String word = "鹪鹩" + me.substring(6);
		// Eleven helps make a second page exist, so a load during the race would show as 11 rows.
		for (int i = 0; i < 11; i++) {
			post("/help/saveHelp", "userid", me, "title", word + i, "content", "c");
		}
		SearchActivity search = open(me);
		ListView posts = tab(search.getWindow().getDecorView(), SearchContentAdapter.class);
		type(search, R.id.search_et_title, word);
		waitFor(() -> posts.getCount() == 10);
		settle();
		PostsTest.race(posts, true);
		// Still 10 means no second page was appended.
		assertEquals(10, posts.getCount());
	}
}
