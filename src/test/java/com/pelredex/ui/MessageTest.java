package com.pelredex.ui;

import static com.pelredex.ui.AttentionTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelredex.component.SlidingMenu;

import org.junit.Test;

import stubserver.Store;

/** Job 18: likes and comments on my posts as messages. */
public class MessageTest extends JobTestBase {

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
		waitFor(() -> badge.isShown() && text(menu.getWindow().getDecorView(), R.id.menu_tv_messageCount).equals("2"));
		click(menu, R.id.menu_tl_message);
		waitFor(() -> menu.findViewById(R.id.message_tv_likenum) != null);
		View root = menu.getWindow().getDecorView();
		assertEquals("1", text(root, R.id.message_tv_likenum));
		assertEquals("1", text(root, R.id.message_tv_commentnum));

		click(menu, R.id.message_rl_like);
		MessageLikeActivity likes = next(menu, MessageLikeActivity.class);
		waitFor(() -> screen(likes).contains("邻" + other.substring(6)) && screen(likes).contains("分享" + me));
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
}
