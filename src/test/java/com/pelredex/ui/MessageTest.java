package com.pelredex.ui;

import static com.pelredex.ui.AttentionTest.scrollToEnd;
import static com.pelredex.ui.AttentionTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelredex.component.SlidingMenu;
import com.pelredex.entity.SendMessage;

import org.junit.Test;

import stubserver.Store;

/** Job 18: likes and comments on my posts as messages. */
public class MessageTest extends JobTestBase {

	/**
	 * True when no message addressed to touserid is still unread, including when there are none at
	 * all.
	 */
	private static boolean allRead(String touserid) {
		synchronized (server.store) {
			for (Store.Message m : server.store.messages) {
				if (m.touserid.equals(touserid) && !m.isread) return false;
			}
			return true;
		}
	}

	@Test
	public void likesAndCommentsShowAsMessagesAndAreRead() throws Exception {
		String me = member("secret1");
		String other = member("secret1");
		// The nickname is "邻" plus the last five digits of the 11-digit phone, so each run's
		// sender has a name the message screens can be searched for.
		post("/user/updateInfomation", "userid", other, "nickname", "邻" + other.substring(6));
		String help = post("/help/saveHelp", "userid", me, "title", "求助" + me, "content", "c").getString("contentid");
		String share = post("/share/saveShare", "userid", me, "title", "分享" + me, "content", "c").getString("contentid");
		post("/like/updateLike", "userid", other, "parentid", share, "type", "2");
		post("/comment/addComment", "commentuserid", other, "parentid", help, "type", "1", "content", "帮你",
				"touserid", "0", "isauthor", "false");

		MenuContentActivity menu = menu(me, "secret1");
		SlidingMenu slide = (SlidingMenu) menu.findViewById(R.id.menu_id);
		View badge = menu.findViewById(R.id.menu_tv_messageCount);
		slide.toggle();
		// The badge is read only after toggling the sliding menu, when it is shown; 2 is the one
		// like plus the one comment.
		waitFor(() -> badge.isShown() && text(menu.getWindow().getDecorView(), R.id.menu_tv_messageCount).equals("2"));
		click(menu, R.id.menu_tl_message);
		waitFor(() -> menu.findViewById(R.id.message_tv_likenum) != null);
		View root = menu.getWindow().getDecorView();
		assertEquals("1", text(root, R.id.message_tv_likenum));
		assertEquals("1", text(root, R.id.message_tv_commentnum));

		click(menu, R.id.message_rl_like);
		MessageLikeActivity likes = next(menu, MessageLikeActivity.class);
		waitFor(() -> screen(likes).contains("邻" + other.substring(6)) && screen(likes).contains("分享" + me));
		// Opening the like list is what clears the like count on the message screen, so the count
		// view hides.
		waitFor(() -> !root.findViewById(R.id.message_tv_likenum).isShown());
		tapRow((ListView) likes.findViewById(R.id.messageDetail_lv_message), 0);
		assertEquals(share, next(likes, MyShareDetailActivity.class).getIntent().getStringExtra("shareid"));

		click(menu, R.id.message_rl_comment);
		MessageCommentActivity comments = next(menu, MessageCommentActivity.class);
		waitFor(() -> screen(comments).contains("邻" + other.substring(6)) && screen(comments).contains("求助" + me)
				&& screen(comments).contains("帮你"));
		waitFor(() -> !root.findViewById(R.id.message_tv_commentnum).isShown());
		tapRow((ListView) comments.findViewById(R.id.messageDetail_lv_message), 0);
		assertEquals(help, next(comments, MyHelpDetailActivity.class).getIntent().getStringExtra("helpid"));
		assertTrue(allRead(me));

		slide.toggle();
		waitFor(() -> !badge.isShown());
	}

	/**
	 * A pull loads page 1 once, and a scroll to the bottom while it is out (the stand-in answers
	 * nothing while its store is locked) loads no page; a recycled row shows the label of its own like.
	 */
	@Test
	public void likeListPullLoadsPageOneOnceAndRowsKeepTheirLabel() throws Exception {
		String me = member("secret1");
		String other = member("secret1");
		String theirs = post("/help/saveHelp", "userid", other, "title", "求助" + other, "content", "c").getString("contentid");
		String mine = post("/comment/addComment", "commentuserid", me, "parentid", theirs, "type", "1", "content", "我来",
				"touserid", "0", "isauthor", "false").getString("commentid");
		// Type 3 likes a comment rather than a post; it is the first like made, before the 19 help
		// likes.
		post("/like/updateLike", "userid", other, "parentid", mine, "type", "3");
		for (int i = 0; i < 19; i++) {
			String help = post("/help/saveHelp", "userid", me, "title", "求助" + i, "content", "c").getString("contentid");
			post("/like/updateLike", "userid", other, "parentid", help, "type", "1");
		}
		MessageLikeActivity likes = start(MessageLikeActivity.class, new Intent().putExtra("userid", me));
		ListView list = (ListView) likes.findViewById(R.id.messageDetail_lv_message);
		// Only the first ten of the twenty likes arrive before any scroll.
		waitFor(() -> list.getCount() == 10);
		PostsTest.race(list, true);
		scrollToEnd(list);
		settle();
		// Page two brings the total to 10 + 10 = 20, each like once.
		assertEquals(20, list.getCount());
		// The comment like, being the oldest, sits last at index 19.
		assertEquals(3, ((SendMessage) list.getAdapter().getItem(19)).getType());

		// The row view built for item 0, a help like, is handed back as convertView for item 19.
		// Item 19 is the comment like, whose label must come out empty rather than keep item 0's
		// text.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(19, row, list);
		assertEquals("", text(row, R.id.cell_message_tv_label));
	}
}
