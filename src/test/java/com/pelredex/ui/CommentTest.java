package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

/** Job 13: a post's comments, adding a comment and a reply, liking a comment. */
public class CommentTest extends JobTestBase {

	/** The rows the comment list shows, each as "nickname|content|likes" or the label text. */
	static String rows(ListView lv) {
		ListAdapter a = lv == null ? null : lv.getAdapter();
		if (a == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			sb.append(v.findViewById(R.id.cellComment_tv_content) == null ? text(v, R.id.commentLabel_tv_commentTxt)
					: text(v, R.id.cellComment_tv_nickname) + "|" + text(v, R.id.cellComment_tv_content) + "|"
							+ text(v, R.id.cellComment_tv_likeCount)).append('\n');
		}
		return sb.toString();
	}

	/** Opens AddCommentActivity as a started-for-result screen of host, posts text, hands the result back. */
	static void publish(Activity host, String content) {
		Intent sent = shadowOf(host).getNextStartedActivityForResult().intent;
		AddCommentActivity add = start(AddCommentActivity.class, sent);
		type(add, R.id.addComment_et_content, content);
		click(add, R.id.addComment_Item_Publish);
		waitFor(() -> add.isFinishing());
		returnTo(host, add, sent);
	}

	@Test
	public void commentsRepliesAndLikesShowOnThePost() throws Exception {
		String author = member("pw1"), viewer = member("pw2");
		String shareid = post("/share/saveShare", "userid", author, "title", "t", "content", "c").getString("contentid");
		post("/comment/addComment", "commentuserid", author, "parentid", shareid, "type", "2", "content", "by author",
				"touserid", "0", "isauthor", "true");
		Intent intent = new Intent().putExtra("userid", viewer).putExtra("shareid", shareid);
		ShareDetailActivity detail = start(ShareDetailActivity.class, intent);
		waitFor(() -> rows((ListView) detail.findViewById(R.id.comment_listview_lv_content)).contains("最新评论"));
		ListView lv = (ListView) detail.findViewById(R.id.comment_listview_lv_content);
		assertEquals("作者补充\n" + author + "|by author|0\n最新评论\n" + author + "|by author|0\n", rows(lv));

		// an empty comment is refused and the screen stays
		click(detail, R.id.shareDetail_Item_Comment);
		Intent sent = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddCommentActivity add = start(AddCommentActivity.class, sent);
		type(add, R.id.addComment_et_content, "  ");
		click(add, R.id.addComment_Item_Publish);
		assertEquals("内容不能为空", toast());
		assertTrue(!add.isFinishing());

		click(detail, R.id.shareDetail_Item_Comment);
		publish(detail, "first");
		waitFor(() -> rows(lv).contains("最新评论\n" + viewer + "|first|0\n"));
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_commentCount_txt));

		// like the author's comment in the author block: every copy counts it, and so does the server
		like(lv, 1);
		waitFor(() -> rows(lv).contains("最新评论\n" + viewer + "|first|0\n" + author + "|by author|1\n"));
		assertEquals(1, likes(shareid));

		// a tap on the author's comment replies to the author; the list reloads in block order
		lv.performItemClick(null, 1, 1);
		publish(detail, "thanks");
		String reloaded = "作者补充\n" + author + "|by author|1\n热门评论\n" + author + "|by author|1\n最新评论\n" + viewer
				+ "|回复" + author + ":thanks|0\n" + viewer + "|first|0\n" + author + "|by author|1\n";
		waitFor(() -> rows(lv).contains(":thanks"));
		assertEquals(reloaded, rows(lv));
		assertEquals("3", text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_commentCount_txt));

		// the author block knows the viewer liked it: a second tap there takes the like back
		like(lv, 1);
		waitFor(() -> !rows(lv).contains("|1\n"));
		assertTrue(rows(lv), rows(lv).endsWith(author + "|by author|0\n"));
		assertEquals(0, likes(shareid));
	}

	/**
	 * A reply in the comment list of each detail screen counts once posted, not when given up,
	 * and the post goes back to the list as changed.
	 */
	@Test
	public void replyInListCountsOnceAndGoesBack() throws Exception {
		String author = member("pw1"), viewer = member("pw2");
		Class<?>[] screens = {HelpDetailActivity.class, ShareDetailActivity.class, MyHelpDetailActivity.class, MyShareDetailActivity.class};
		for (int k = 0; k < 4; k++) {
			String kind = k % 2 == 0 ? "help" : "share";
			String id = post(k % 2 == 0 ? "/help/saveHelp" : "/share/saveShare", "userid", author, "title", "t", "content", "c").getString("contentid");
			post("/comment/addComment", "commentuserid", viewer, "parentid", id, "content", "hi", "touserid", "0", "isauthor", "false");
			Activity detail = start(screens[k].asSubclass(Activity.class), new Intent().putExtra("userid", k < 2 ? viewer : author).putExtra(kind + "id", id));
			waitFor(() -> rows((ListView) detail.findViewById(R.id.comment_listview_lv_content)).contains("|hi|"));
			ListView lv = (ListView) detail.findViewById(R.id.comment_listview_lv_content);
			lv.performItemClick(null, 1, 1);
			Intent sent = shadowOf(detail).getNextStartedActivityForResult().intent;
			AddCommentActivity add = start(AddCommentActivity.class, sent);
			click(add, R.id.addComment_Item_Left);
			returnTo(detail, add, sent);
			settle();
			assertEquals("1", text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_commentCount_txt));
			lv.performItemClick(null, 1, 1);
			publish(detail, "re");
			waitFor(() -> rows(lv).contains(":re|"));
			assertEquals("2", text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_commentCount_txt));
			detail.onBackPressed();
			assertEquals(2, shadowOf(detail).getResultCode());
		}
	}

	static void like(ListView lv, int row) {
		assertTrue(lv.getAdapter().getView(row, null, lv).findViewById(R.id.cellComment_iv_likeIcon).performClick());
	}

	/** The likes the server counts on the author's comment of the post. */
	static int likes(String shareid) {
		synchronized (server.store) {
			for (stubserver.Store.Comment c : server.store.comments.values()) {
				if (c.parentid.equals(shareid) && c.isauthor) return c.likenum;
			}
		}
		throw new AssertionError("no author comment");
	}
}
