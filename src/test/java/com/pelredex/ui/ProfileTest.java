/*
 * Robolectric tests that drive the account screens against the test server and then check both the
 * shown text and the server's store, read under the store's lock. Each test logs a fresh member
 * in, opens the account tab, and starts the next screen from the intent the previous one asked
 * for. Single fields are changed through DetailEditActivity, whose result is handed back to the
 * screen that opened it. The nested Gallery provider, registered under the "media" authority,
 * answers a picked content Uri with a file path, as a device's gallery does.
 */
package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

/**
 * Tests share the server and the main looper with JobTestBase, so each waits with waitFor or
 * settle until the screen or store shows the expected state instead of assuming a call has
 * finished.
 */
public class ProfileTest extends JobTestBase {

	/** The gallery's provider as a device has it: a picture's row holds its file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by pickPicture before the provider is registered; every query and openFile serves
		 * this one file, whatever Uri is asked for.
		 */
		static File file;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri, projection and selection and returns one row whose "_data" column holds
		 * the file's absolute path.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { file.getAbsolutePath() });
			return c;
		}
		/**
		 * Opens the real file read-only, so a reader of the content Uri gets the file's bytes.
		 */
		@Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * Reports image/png for every Uri, even when the file is not a picture.
		 */
		@Override public String getType(Uri u) { return "image/png"; }
		/**
		 * The three write operations change nothing and report nothing done.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The lock is held only for the lookup; the returned user object is read after the lock is
	 * released.
	 */
	private static Store.User user(String id) {
		synchronized (server.store) {
			return server.store.users.get(id);
		}
	}

	/** Edits one field in DetailEditActivity, saves it, and hands the result back. */
	private static void edit(Activity from, int row, String value) {
		// The row's click must start an activity for result; the intent is taken from the shadow
		// before anything else is started.
		click(from, row);
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		DetailEditActivity edit = start(DetailEditActivity.class, intent);
		type(edit, R.id.detailEdit_et_content, value);
		click(edit, R.id.detailEdit_tv_title_right);
		// Waiting for finish before returnTo matters, because the result is only set once the edit
		// screen saves and closes.
		waitFor(edit::isFinishing);
		returnTo(from, edit, intent);
	}

	/** Whether the image view shows the 100x100 photo. */
	private static boolean shows100(Activity a, int id) {
		// Only the width is checked: a 100-pixel-wide bitmap counts as the uploaded photo, while
		// the 300x200 source does not.
		Object d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 100;
	}

	/** Picks this file in the photo dialog's gallery, which hands back its content Uri as a device does. */
	private static void pickPicture(PersonalInfoActivity info, File file) {
		// The file has to be set before the provider is set up, since the provider reads this
		// static field on each query.
		Gallery.file = file;
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(info, R.id.personal_Info_photo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.dialog_photo_picture).performClick());
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeds a GET_CONTENT result to the activity directly; the authority "media" routes the
		// Uri to Gallery, and the rest of the path is never read by it.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** Job 20: a gallery picture becomes the photo; nickname and signature are edited and shown. */
	@Test
	public void personalInfoChangesPhotoNicknameAndSignature() throws Exception {
		String me = member("secret1");
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_brief);
		Intent infoIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
		PersonalInfoActivity info = start(PersonalInfoActivity.class, infoIntent);
		assertEquals(me, text(info.getWindow().getDecorView(), R.id.personal_Info_tv_nickname));

		edit(info, R.id.personal_Info_nickname, "小明");
		edit(info, R.id.personal_Info_signtxt, "乐于助人");
		assertEquals("小明", text(info.getWindow().getDecorView(), R.id.personal_Info_tv_nickname));
		assertEquals("乐于助人", text(info.getWindow().getDecorView(), R.id.personal_Info_tv_signtxt));

		// A 300x200 picture, so the checks below can tell the 100x100 upload apart from the
		// original.
		File png = new File(Environment.getExternalStorageDirectory(), "pick.png");
		Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pickPicture(info, png);
		// The upload runs off the main thread, so the test polls the store until the member's
		// picture name is set.
		waitFor(() -> !user(me).picture.isEmpty());
		String picture = user(me).picture;
		byte[] bytes;
		synchronized (server.store) {
			bytes = server.store.files.get(picture).bytes;
		}
		// Decoding the stored bytes proves the server received a 100x100 image, not the 300x200
		// file that was picked.
		Bitmap up = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(100, up.getWidth());
		assertEquals(100, up.getHeight());
		waitFor(() -> shows100(info, R.id.personalInfo_photo) && "头像上传成功".equals(toast()));
		// Waits for the upload threads before leaving, so none of them is still running when the
		// next test starts.
		uploadThreadsEnd();

		// Leaving through the back item and returning to the menu lets the account tab reload and
		// show the new nickname, signature and photo.
		click(info, R.id.personalInto_iv_Item);
		returnTo(menu, info, infoIntent);
		waitFor(() -> "小明".equals(text(menu.getWindow().getDecorView(), R.id.myAccount_tv_nickname)));
		assertEquals("乐于助人", text(menu.getWindow().getDecorView(), R.id.myAccount_tv_signature));
		waitFor(() -> shows100(menu, R.id.myAccount_iv_photo));
		assertEquals("小明", user(me).nickname);
		assertEquals("乐于助人", user(me).signtxt);
	}

	/** Takes a photo through the photo dialog's camera row and returns the camera's intent. */
	private static Intent camera(PersonalInfoActivity info) {
		click(info, R.id.personal_Info_photo);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_camera).performClick());
		return shadowOf(info).getNextStartedActivityForResult().intent;
	}

	/** No upload thread is left once the upload's toast has had its time. */
	private static void uploadThreadsEnd() {
		// Four seconds of looper time let the delayed toast tasks run before the threads are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Matches by class-name prefix, so stack frames of nested and anonymous classes of
		// PersonalInfoActivity count too.
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(e -> e.getClassName().startsWith(PersonalInfoActivity.class.getName())));
	}

	/**
	 * Job 20 by camera: the screen made anew while the camera is open takes the photo; with no
	 * folder for it the upload fails with a toast, then it is uploaded and shown.
	 */
	@Test
	public void cameraPhotoAfterRecreationIsUploaded() throws Exception {
		String me = member("secret1");
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_brief);
		ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class,
				shadowOf(menu).getNextStartedActivityForResult().intent).setup();
		// Storage is marked mounted so the camera path goes on to writing the photo file instead
		// of stopping early.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "iep");
		// An empty file named iep takes the place where a folder is expected, so the first save
		// fails and shows the failure toast.
		Files.write(folder.toPath(), new byte[0]);
		// The bitmap goes in the "data" extra, where a camera returns its picture for an
		// image-capture intent.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		Intent camera = camera(c.get());
		// Recreating after the camera starts but before its result arrives checks that the new
		// instance, not the old one, handles the photo.
		c.recreate();
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, photo);
		waitFor(() -> "头像上传失败，请重试".equals(toast()));
		// With the file gone, the second attempt can make the folder and the same photo uploads.
		assertTrue(folder.delete());
		shadowOf(c.get()).receiveResult(camera(c.get()), Activity.RESULT_OK, photo);
		waitFor(() -> shows100(c.get(), R.id.personalInfo_photo) && "头像上传成功".equals(toast()));
		assertTrue(!user(me).picture.isEmpty());
		uploadThreadsEnd();
	}

	/** Job 20's checks: a file that is no jpg/png is refused, and so is an empty nickname. */
	@Test
	public void personalInfoRefusesNonPictureAndEmptyNickname() throws Exception {
		String me = member("secret1");
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_brief);
		PersonalInfoActivity info = start(PersonalInfoActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent);
		File doc = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(doc.toPath(), "text".getBytes("utf-8"));
		pickPicture(info, doc);
		// The provider reports image/png, so this refusal is shown even though the declared type
		// looks like a picture.
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(info, R.id.personal_Info_nickname);
		DetailEditActivity edit = start(DetailEditActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
		// An empty nickname must leave the edit screen open; the refusal toast is checked before
		// the finish check.
		type(edit, R.id.detailEdit_et_content, "");
		click(edit, R.id.detailEdit_tv_title_right);
		assertEquals("输入不能为空", toast());
		assertTrue(!edit.isFinishing());
	}

	/** Job 21: each detail is saved and shown when the screen reopens; the others stay. */
	@Test
	public void accountDetailSavesEachField() throws Exception {
		String me = member("secret1");
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_btn_detail);
		Intent detailIntent = shadowOf(menu).getNextStartedActivity();
		AccountDetailActivity detail = start(AccountDetailActivity.class, detailIntent);
		// The sex row fills in only after the server answers, so the test waits for text before
		// reading it.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.accountDetail_tv_sex).length() > 0);
		assertEquals("男", text(detail.getWindow().getDecorView(), R.id.accountDetail_tv_sex));

		// A single tap on the row flips the value with no dialog; a new member shows 男 and the
		// store flag becomes true, shown as 女.
		click(detail, R.id.accountDetail_rl_sex);
		waitFor(() -> user(me).sex);
		waitFor(() -> "女".equals(text(detail.getWindow().getDecorView(), R.id.accountDetail_tv_sex)));

		click(detail, R.id.accountDetail_rl_industry);
		Intent industryIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		DetailIndustryActivity industry = start(DetailIndustryActivity.class, industryIntent);
		ListView list = (ListView) industry.findViewById(R.id.detail_industry_list_content);
		// The picker row shows only 银行, while the detail screen later shows its group first, as 金融
		// 银行.
		pick(list, "银行");
		waitFor(industry::isFinishing);
		returnTo(detail, industry, industryIntent);

		click(detail, R.id.accountDetail_rl_district);
		Intent districtIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		DetailDistrictActivity district = start(DetailDistrictActivity.class, districtIntent);
		pick((ListView) district.findViewById(R.id.detail_district_list_content), "上海");
		waitFor(district::isFinishing);
		returnTo(detail, district, districtIntent);

		edit(detail, R.id.accountDetail_rl_company, "红星厂");
		edit(detail, R.id.accountDetail_rl_position, "技术员");
		edit(detail, R.id.accountDetail_rl_mobile, "021-5555");
		edit(detail, R.id.accountDetail_rl_email, "me@example.com");

		// A second instance started with the same intent loads everything from the server again,
		// so these checks read saved values, not the first screen's state.
		AccountDetailActivity again = start(AccountDetailActivity.class, detailIntent);
		View v = again.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.accountDetail_tv_industry).length() > 0);
		assertEquals("女", text(v, R.id.accountDetail_tv_sex));
		assertEquals("金融 银行", text(v, R.id.accountDetail_tv_industry));
		assertEquals("上海", text(v, R.id.accountDetail_tv_district));
		assertEquals("红星厂", text(v, R.id.accountDetail_tv_company));
		assertEquals("技术员", text(v, R.id.accountDetail_tv_position));
		assertEquals("021-5555", text(v, R.id.accountDetail_tv_mobile));
		assertEquals("me@example.com", text(v, R.id.accountDetail_tv_email));
		Store.User u = user(me);
		// The nickname was never edited here and must survive all the other saves unchanged.
		assertEquals(me, u.nickname);
		assertTrue(u.sex);
		assertEquals(31, u.industry);
		assertEquals("上海", u.district);
		assertEquals("红星厂", u.company);
		assertEquals("技术员", u.position);
		assertEquals("021-5555", u.mobile);
		assertEquals("me@example.com", u.email);
	}

	/** Job 22: the switches are saved, shown again, and hide those fields from another member. */
	@Test
	public void privacySwitchesAreSavedAndHonoured() throws Exception {
		String me = member("secret1");
		// Company, position and email are given values first, so the other member's view can show
		// either the value or the hidden marker.
		post("/user/updateInfomation", "userid", me, "company", "红星厂", "position", "技术员", "email", "me@example.com");
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_btn_privacy_setting);
		Intent privacyIntent = shadowOf(menu).getNextStartedActivity();
		ActivityController<PrivacySettingActivity> c = Robolectric.buildActivity(PrivacySettingActivity.class, privacyIntent).setup();
		PrivacySettingActivity privacy = c.get();
		waitFor(() -> privacy.findViewById(R.id.privacy_ss_sex).getVisibility() == View.VISIBLE);
		int[] hidden = { R.id.privacy_ss_sex, R.id.privacy_ss_com, R.id.privacy_ss_mobile, R.id.privacy_ss_email };
		for (int id : hidden) {
			privacy.findViewById(id).performClick();
		}
		click(privacy, R.id.privacy_iv_back);
		// The switches are saved only when the screen is left, so the activity is paused, stopped
		// and destroyed before the store is read; email is waited on because it was tapped last.
		c.pause().stop().destroy();
		waitFor(() -> !user(me).b_email);
		Store.User u = user(me);
		assertTrue(!u.b_sex && !u.b_company && !u.b_mobile && u.b_district && u.b_position);

		PrivacySettingActivity again = start(PrivacySettingActivity.class, privacyIntent);
		waitFor(() -> again.findViewById(R.id.privacy_ss_sex).getVisibility() == View.VISIBLE);
		for (int id : new int[] { R.id.privacy_ss_sex, R.id.privacy_ss_district, R.id.privacy_ss_com,
				R.id.privacy_ss_position, R.id.privacy_ss_mobile, R.id.privacy_ss_email }) {
			// The switch's state is read from its private isOpen field, since the view offers no
			// getter for it.
			boolean open = ReflectionHelpers.getField(again.findViewById(id), "isOpen");
			assertEquals(id == R.id.privacy_ss_district || id == R.id.privacy_ss_position, open);
		}

		String other = member("secret2");
		UserInfoDetailActivity view = start(UserInfoDetailActivity.class, new Intent()
				.putExtra("userid", other).putExtra("friendid", me).putExtra("isfriend", false));
		View v = view.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.detail_tv_nickname).equals(me));
		assertEquals("未公开", text(v, R.id.detail_tv_sex));
		// District was left public but was never set, so it shows 未设置 rather than 未公开; position
		// stays public and shows its value.
		assertEquals("未设置", text(v, R.id.detail_tv_district));
		assertEquals("未公开", text(v, R.id.detail_tv_company));
		assertEquals("技术员", text(v, R.id.detail_tv_position));
		assertEquals("未公开", text(v, R.id.detail_tv_mobile));
		assertEquals("未公开", text(v, R.id.detail_tv_email));
	}

	/** Job 22: a switch changed, the screen left, opened again and the switch changed back, is saved back. */
	@Test
	public void privacySwitchChangedBackIsSaved() throws Exception {
		String me = member("secret1");
		MenuContentActivity menu = menu(me, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_btn_privacy_setting);
		ActivityController<PrivacySettingActivity> c = Robolectric.buildActivity(PrivacySettingActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		waitFor(() -> c.get().findViewById(R.id.privacy_ss_sex).getVisibility() == View.VISIBLE);
		c.get().findViewById(R.id.privacy_ss_sex).performClick();
		// Stopping the same instance, without destroying it, must be enough to save the switch.
		c.pause().stop();
		waitFor(() -> !user(me).b_sex);
		// The same activity is restarted rather than rebuilt, so a second change back to the first
		// value must still be saved on the next stop.
		c.restart().resume();
		settle();
		c.get().findViewById(R.id.privacy_ss_sex).performClick();
		c.pause().stop();
		waitFor(() -> user(me).b_sex);
	}

	/** Job 23: About opens for a guest; its suggestion reaches the server, an empty one is refused. */
	@Test
	public void aboutIsOpenToGuestsAndSendsSuggestions() {
		MenuContentActivity menu = start(MenuContentActivity.class, new Intent().putExtra("userid", "iepguest"));
		click(menu, R.id.menu_tl_aboutus);
		waitFor(() -> menu.findViewById(R.id.about_tv_suggestion) != null);
		assertTrue(menu.findViewById(R.id.about_tv_suggestion).isShown());
		click(menu, R.id.about_tv_suggestion);
		SuggestionActivity suggestion = next(menu, SuggestionActivity.class);
		// Text of spaces only counts as empty and is refused, and the screen stays open.
		type(suggestion, R.id.suggestion_et_content, "   ");
		click(suggestion, R.id.suggestion_submit);
		assertEquals("内容不能为空", toast());
		assertTrue(!suggestion.isFinishing());
		// Adding newPhone() makes the advice unique, so the match below cannot hit a record left
		// by an earlier run.
		String advice = "希望增加夜间模式 " + newPhone();
		type(suggestion, R.id.suggestion_et_content, advice);
		click(suggestion, R.id.suggestion_submit);
		waitFor(suggestion::isFinishing);
		waitFor(() -> {
			synchronized (server.store) {
				return server.store.advices.stream().anyMatch(a -> a.userid.equals("iepguest") && a.advice.equals(advice));
			}
		});
	}

	/** Taps the row of a picker list that shows this name. */
	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter rather than read from the list's children, so
			// rows not laid out on screen are still found.
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(R.id.cell_detail_content_tv_title);
			if (t != null && name.equals(t.getText().toString())) {
				assertTrue(list.performItemClick(row, i, i));
				return;
			}
		}
		// Fails the test when no row shows the name, instead of going on without a pick.
		throw new AssertionError("no row " + name);
	}
}
