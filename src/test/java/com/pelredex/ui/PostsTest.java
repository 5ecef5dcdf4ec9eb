package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelredex.entity.Help;
import com.pelredex.entity.Share;
import com.pelredex.net.HttpUtils;
import com.pelredex.utils.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.fireking.app.imagelib.widget.ImageBrowserActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class PostsTest extends JobTestBase {

	/** A slow finger drag on v, as time passes, then the list comes to rest. */
	static void drag(View v, float fromY, float toY) {
		long t0 = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The title of the list's row at position. */
	static String title(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		return item instanceof Help ? ((Help) item).getTitle() : ((Share) item).getTitle();
	}

	/** Job 9: each list shows page 1, loads page 2 at the bottom, and a pull reloads page 1 with a new post. */
	@Test
	public void listsPageAtBottomAndRefreshOnPull() throws Exception {
		String me = member("pw");
		String[] paths = {"/help/saveHelp", "/share/saveShare"};
		for (String path : paths) {
			for (int i = 0; i < 11; i++) {
				post(path, "userid", me, "title", me + path + i, "content", "c");
			}
		}
		MenuContentActivity menu = menu(me, "pw");
		for (int k = 0; k < 2; k++) {
			String path = paths[k];
			ListView list = section(menu, k, me + path + 10);
			assertEquals(10, list.getCount());
			for (int i = 0; i < 10; i++) {
				assertEquals(me + path + (10 - i), title(list, i));
			}
			for (int n = 0; n < 8 && list.getCount() == 10; n++) {
				drag(list, 350, 50);
				settle();
			}
			assertEquals(me + path + 0, title(list, 10));
			post(path, "userid", me, "title", me + path + "new", "content", "c");
			for (int n = 0; n < 8 && list.getFirstVisiblePosition() > 0; n++) {
				drag(list, 50, 350);
			}
			drag(list, 10, 300);
			waitFor(() -> title(list, 0).equals(me + path + "new"));
			assertEquals(10, list.getCount());
		}
	}

	/** Holding the stand-in so that nothing is answered: a pull, then a scroll to the bottom (pullFirst), or the other way round; then the answers. */
	static void race(ListView list, boolean pullFirst) {
		synchronized (server.store) {
			if (pullFirst) {
				drag(list, 10, 300);
			}
			AttentionTest.scrollToEnd(list);
			if (!pullFirst) {
				for (int n = 0; n < 8 && list.getFirstVisiblePosition() > 0; n++) {
					drag(list, 50, 350);
				}
				drag(list, 10, 300);
			}
		}
		settle();
	}

	/**
	 * On a list showing page 1 of the posts prefix20 .. prefix0 (newest first): a pull and a bottom
	 * scroll race either way, then a pull fails and the next bottom scroll follows; each post shows
	 * once, in order.
	 */
	static void pagesOnce(ListView list, int titleId, String prefix) {
		race(list, true);
		assertEquals(10, list.getCount());
		race(list, false);
		assertEquals(20, list.getCount());
		String url = Config.url;
		Config.url = server.url() + "/off";
		try {
			drag(list, 10, 300);
			settle();
		} finally {
			Config.url = url;
		}
		AttentionTest.scrollToEnd(list);
		settle();
		StringBuilder all = new StringBuilder();
		for (int i = 20; i >= 0; i--) {
			all.append(prefix + i).append('\n');
		}
		assertTrue(MyCollectTest.titles(list, titleId), MyCollectTest.titles(list, titleId).startsWith(all.toString()));
	}

	/** Job 9: pulls and page loads do not mix, and a failed pull keeps the next page. */
	@Test
	public void pullsAndPageLoadsShowEachPostOnce() throws Exception {
		String me = member("pw");
		String[] paths = {"/help/saveHelp", "/share/saveShare"};
		for (int i = 0; i < 21; i++) {
			for (String path : paths) {
				post(path, "userid", me, "title", me + path + i, "content", "c");
			}
		}
		MenuContentActivity menu = menu(me, "pw");
		for (int k = 0; k < 2; k++) {
			pagesOnce(section(menu, k, me + paths[k] + 20), R.id.searchContent_tv_content, me + paths[k]);
		}
	}

	/** A small PNG file on the device's storage, where SelectPictureActivity looks. */
	static File png(String name, int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The first TextView under v with that text. */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The content fragment shows n pictures, each with a bitmap from the stand-in. */
	static boolean pictures(Activity detail, int n) {
		ViewGroup images = (ViewGroup) detail.findViewById(R.id.publish_coontent_ll_image);
		for (int i = 0; images != null && i < images.getChildCount(); i++) {
			if (((ImageView) images.getChildAt(i)).getDrawable() == null) {
				return false;
			}
		}
		return images != null && images.getChildCount() == n;
	}

	static ListView list(MenuContentActivity menu) {
		View v = SideMenuTest.shown(menu).getView();
		return (ListView) v.findViewById(v.findViewById(R.id.help_fg_lv_content) != null ? R.id.help_fg_lv_content : R.id.share_fg_lv_content);
	}

	/** Taps the menu row of the help list (k 0) or share list (k 1) and returns the list once its first page shows title on top. */
	static ListView section(MenuContentActivity menu, int k, String title) {
		click(menu, k == 0 ? R.id.menu_tl_help : R.id.menu_tl_share);
		waitFor(() -> SideMenuTest.shown(menu).getView() != null);
		ListView list = list(menu);
		waitFor(() -> list.getCount() > 0 && (title == null || title(list, 0).equals(title)));
		return list;
	}

	/** Job 10: publish a help and a share with two picked pictures, one removed in the browser. */
	@Test
	public void publishWithPicturesOpensMyDetailAndShowsInList() throws Exception {
		String me = member("pw");
		File a = png("a.png", Color.RED), b = png("b.png", Color.BLUE);
		post("/help/saveHelp", "userid", me, "title", "h", "content", "c");
		post("/share/saveShare", "userid", me, "title", "s", "content", "c");
		MenuContentActivity menu = menu(me, "pw");
		for (int k = 0; k < 2; k++) {
			section(menu, k, null);
			assertTrue(byText(SideMenuTest.shown(menu).getView(), "发布").performClick());
			Intent publishIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
			PublishActivity publish = start(PublishActivity.class, publishIntent);
			String title = me + "pub" + k;
			type(publish, R.id.publish_et_title, title);
			type(publish, R.id.publish_et_content, "words");
			click(publish, R.id.publish_ll_insertPic);
			Intent selectIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
			SelectPictureActivity select = start(SelectPictureActivity.class, selectIntent);
			GridView pictures = (GridView) select.findViewById(R.id.selectPic_gv);
			for (File f : Arrays.asList(a, b)) {
				for (int i = 0; i < pictures.getCount(); i++) {
					if (((File) pictures.getAdapter().getItem(i)).getAbsolutePath().equals(f.getAbsolutePath())) {
						pictures.performItemClick(null, i, i);
					}
				}
			}
			click(select, R.id.selectPic_tv_ok);
			returnTo(publish, select, selectIntent);
			GridView grid = (GridView) publish.findViewById(R.id.noScrollgridview);
			assertEquals(3, grid.getCount());
			grid.performItemClick(null, 0, 0);
			Intent browserIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
			ImageBrowserActivity browser = start(ImageBrowserActivity.class, browserIntent);
			assertTrue(byText(browser.getWindow().getDecorView(), "删除").performClick());
			browser.onBackPressed();
			returnTo(publish, browser, browserIntent);
			assertEquals(2, grid.getCount());
			click(publish, R.id.publish_tv_title_right);
			waitFor(publish::isFinishing);
			assertEquals("发布成功", toast());
			Class<? extends Activity> detailClass = k == 0 ? MyHelpDetailActivity.class : MyShareDetailActivity.class;
			Activity detail = next(publish, detailClass);
			String id = detail.getIntent().getStringExtra(k == 0 ? "helpid" : "shareid");
			waitFor(() -> text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_title).equals(title));
			waitFor(() -> pictures(detail, 1));
			synchronized (server.store) {
				Store.Post p = server.store.post(id);
				assertEquals(me, p.userid);
				assertEquals(k + 1, p.type);
				assertTrue(Arrays.equals(Files.readAllBytes(b.toPath()), server.store.files.get(p.pictures).bytes));
			}
			returnTo(menu, publish, publishIntent);
			waitFor(() -> title(list(menu), 0).equals(title));
		}
	}

	/** Job 10: a missing title, and no content with no picture, are refused; at most 6 pictures are picked. */
	@Test
	public void publishRefusesMissingTitleOrContentAndSeventhPicture() throws Exception {
		String me = member("pw");
		for (int type = 0; type < 2; type++) {
			PublishActivity publish = start(PublishActivity.class, new Intent().putExtra("userid", me).putExtra("type", type));
			click(publish, R.id.publish_tv_title_right);
			assertEquals("标题不能为空", toast());
			type(publish, R.id.publish_et_title, "title");
			click(publish, R.id.publish_tv_title_right);
			assertEquals("请输入内容或者插入图片", toast());
		}
		assertEquals(null, ShadowDialog.getLatestDialog());
		for (int i = 0; i < 7; i++) {
			png(i + ".png", Color.BLACK);
		}
		SelectPictureActivity select = start(SelectPictureActivity.class, new Intent());
		GridView pictures = (GridView) select.findViewById(R.id.selectPic_gv);
		for (int i = 0; i < 7; i++) {
			pictures.performItemClick(null, i, i);
		}
		assertEquals("最多选择6张图片", toast());
		click(select, R.id.selectPic_tv_ok);
		assertEquals(6, ((java.util.List<?>) shadowOf(select).getResultIntent().getSerializableExtra("intent_selected_picture")).size());
	}

	/** Another client posts a help (k 0) or share (k 1) with one picture, by a member with a photo. */
	static String postWithPicture(String who, int k, String title) throws Exception {
		File pic = png("p" + k + ".png", Color.GREEN);
		HttpUtils.sendPostFile(server.url() + "/user/uploadFile", pic.getAbsolutePath(), Collections.singletonMap("userid", who));
		String json = HttpUtils.saveHelp(server.url() + (k == 0 ? "/help/saveHelp" : "/share/saveShare"), who, title, "text",
				Collections.singletonList(pic.getAbsolutePath()));
		return new JSONObject(json).getString("contentid");
	}

	/** Taps the first row of the shown list and starts the detail screen it asks for. */
	static Activity openFirst(MenuContentActivity menu, Class<? extends Activity> type, Intent[] started) {
		ListView list = list(menu);
		list.performItemClick(list.getChildAt(0), 0, 0);
		started[0] = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return start(type, started[0]);
	}

	/** Title, date, author name and photo, content, picture and the counts, once loaded. */
	static void assertShown(Activity detail, int titleId, String title, String author) {
		View root = detail.getWindow().getDecorView();
		waitFor(() -> text(root, titleId).equals(title) && text(root, R.id.userInfo_tv_nickname).equals(author)
				&& ((ImageView) detail.findViewById(R.id.userInfo_user_photo)).getDrawable() instanceof BitmapDrawable
				&& pictures(detail, 1));
		assertEquals("刚刚", text(root, R.id.userInfo_tv_date));
		assertEquals("text", text(root, R.id.publish_content_tv_txt));
		assertEquals("0", text(root, R.id.userInfo_tv_collectCount));
		assertEquals("0", text(root, R.id.shareDetail_tv_commentCount_txt));
		assertEquals("0", text(root, R.id.userInfo_tv_likeCount));
	}

	static void tapAndWait(Activity a, int id, int countId, String count) {
		click(a, id);
		waitFor(() -> text(a.getWindow().getDecorView(), countId).equals(count));
	}

	/** Taps an item of the screen's popup menu. */
	static void popup(Activity detail, int item) {
		click(detail, R.id.shareDetail_Item_right);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(popup.getContentView().findViewById(item).performClick());
	}

	/**
	 * Collect, uncollect, like, unlike, collect, then a comment (its screen opened by openComment);
	 * going back, the list's first row shows 1 collect and 1 comment.
	 */
	static void collectLikeCommentBack(MenuContentActivity menu, Activity detail, Intent started, String id, Runnable openComment) {
		tapAndWait(detail, R.id.userInfo_iv_collect, R.id.userInfo_tv_collectCount, "1");
		tapAndWait(detail, R.id.userInfo_iv_collect, R.id.userInfo_tv_collectCount, "0");
		tapAndWait(detail, R.id.userInfo_iv_like, R.id.userInfo_tv_likeCount, "1");
		synchronized (server.store) {
			assertEquals(1, server.store.post(id).likenum);
		}
		tapAndWait(detail, R.id.userInfo_iv_like, R.id.userInfo_tv_likeCount, "0");
		tapAndWait(detail, R.id.userInfo_iv_collect, R.id.userInfo_tv_collectCount, "1");
		openComment.run();
		Intent commentIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddCommentActivity comment = start(AddCommentActivity.class, commentIntent);
		type(comment, R.id.addComment_et_content, "nice");
		click(comment, R.id.addComment_Item_Publish);
		waitFor(comment::isFinishing);
		returnTo(detail, comment, commentIntent);
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.shareDetail_tv_commentCount_txt));
		synchronized (server.store) {
			Store.Post p = server.store.post(id);
			assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(p.collectnum, p.likenum, p.commentnum));
		}
		detail.onBackPressed();
		returnTo(menu, detail, started);
		ListView list = list(menu);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(list.getChildAt(0), R.id.search_content_collectCount));
		assertEquals("1", text(list.getChildAt(0), R.id.search_content_commentCount));
	}

	/** Job 11: another member's help and share: shown, collected, liked, commented, counts back in the list. */
	@Test
	public void othersPostCollectLikeCommentAndListCounts() throws Exception {
		String me = member("pw"), other = member("pw2");
		String[] ids = {postWithPicture(other, 0, other + "post0"), postWithPicture(other, 1, other + "post1")};
		MenuContentActivity menu = menu(me, "pw");
		for (int k = 0; k < 2; k++) {
			String title = other + "post" + k;
			section(menu, k, title);
			Intent[] started = new Intent[1];
			Activity detail = openFirst(menu, k == 0 ? HelpDetailActivity.class : ShareDetailActivity.class, started);
			assertShown(detail, R.id.contentShow_tv_title, title, other);
			collectLikeCommentBack(menu, detail, started[0], ids[k], () -> click(detail, R.id.shareDetail_Item_Comment));
		}
	}

	/** Job 11: a guest who taps like, collect or comment on a help or share is sent to log in. */
	@Test
	public void guestIsSentToLoginFromDetail() throws Exception {
		String other = member("pw");
		postWithPicture(other, 0, "g");
		postWithPicture(other, 1, "g");
		MenuContentActivity menu = menu("iepguest", null);
		for (int k = 0; k < 2; k++) {
			section(menu, k, "g");
			Activity detail = openFirst(menu, k == 0 ? HelpDetailActivity.class : ShareDetailActivity.class, new Intent[1]);
			waitFor(() -> pictures(detail, 1));
			for (int id : new int[] {R.id.userInfo_iv_like, R.id.userInfo_iv_collect, R.id.shareDetail_Item_Comment}) {
				click(detail, id);
				assertEquals(LoginActivity.class.getName(),
						shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
			}
		}
	}

	/**
	 * Jobs 11-12: a post deleted since the list showed it: each detail screen shows the server's
	 * message; a guest's taps on the author and on comment, then logging in, keep the screen.
	 */
	@Test
	public void deletedPostShowsServerMessage() throws Exception {
		String other = member("pw");
		Class<?>[] screens = {HelpDetailActivity.class, ShareDetailActivity.class, MyHelpDetailActivity.class, MyShareDetailActivity.class};
		for (int k = 0; k < 4; k++) {
			String kind = k % 2 == 0 ? "help" : "share", path = k % 2 == 0 ? "Help" : "Share";
			String id = post("/" + kind + "/save" + path, "userid", other, "title", "t", "content", "c").getString("contentid");
			post("/" + kind + "/del" + path, kind + "id", id);
			ShadowToast.reset();
			Activity detail = start(screens[k].asSubclass(Activity.class), new Intent().putExtra("userid", k < 2 ? "iepguest" : other).putExtra(kind + "id", id));
			waitFor(() -> "内容不存在或已删除".equals(toast()));
			if (k < 2) {
				click(detail, R.id.userInfo_user_photo);
				click(detail, R.id.shareDetail_Item_Comment);
				Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
				LoginActivity login = start(LoginActivity.class, asked);
				type(login, R.id.Login_et_userid, other);
				type(login, R.id.Login_et_regist, "pw");
				shadowOf(login).setCurrentFocus(login.findViewById(R.id.Login_et_userid));
				click(login, R.id.Login_btn_login);
				waitFor(login::isFinishing);
				returnTo(detail, login, asked);
			}
			assertTrue(!detail.isFinishing());
		}
	}

	/** Job 12: one's own help and share: the same screen and actions, and the popup's delete drops it from the stand-in and the list. */
	@Test
	public void ownPostChangedThenDeletedFromPopup() throws Exception {
		String me = member("pw");
		String[] ids = {postWithPicture(me, 0, me + "mine0"), postWithPicture(me, 1, me + "mine1")};
		MenuContentActivity menu = menu(me, "pw");
		for (int k = 0; k < 2; k++) {
			String title = me + "mine" + k;
			Class<? extends Activity> type = k == 0 ? MyHelpDetailActivity.class : MyShareDetailActivity.class;
			ListView list = section(menu, k, title);
			Intent[] started = new Intent[1];
			Activity detail = openFirst(menu, type, started);
			assertShown(detail, R.id.shareDetail_tv_title, title, me);
			collectLikeCommentBack(menu, detail, started[0], ids[k], () -> popup(detail, R.id.popup_tv_comment));
			Activity again = openFirst(menu, type, started);
			waitFor(() -> text(again.getWindow().getDecorView(), R.id.shareDetail_tv_title).equals(title));
			popup(again, R.id.popup_tv_delete);
			waitFor(again::isFinishing);
			assertEquals("删除成功", toast());
			synchronized (server.store) {
				assertTrue(server.store.post(ids[k]).isdel);
			}
			returnTo(menu, again, started[0]);
			assertTrue(list.getCount() == 0 || !title(list, 0).equals(title));
		}
	}
}
