/*
 * Drives the account screens under Robolectric against the test server, with one test per job. The
 * jobs are starting again with stored credentials, logging in from a members-only section,
 * registering, resetting and changing the password, logging out, and the account section. Each
 * test types and clicks as a user would, lets the main looper run, then checks toasts, result
 * codes, started intents and what the server accepts. Password changes are confirmed by
 * loginCount, with the new password counting 1 and the old one 0.
 */
package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.pelredex.entity.User;
import com.pelredex.net.HttpUtils;
import com.pelredex.repository.LoginRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 to 7 and 19: later start, log in, register, forgotten and changed password, log out, the account section. */
public class AccountTest extends JobTestBase {

	/**
	 * Application context under which LoginRepository keeps the stored member.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Fills both fields, sets a current focus as typing would leave one, clicks login, and lets
	 * the resulting request and toast run.
	 */
	private static void login(LoginActivity a, String userid, String password) {
		type(a, R.id.Login_et_userid, userid);
		type(a, R.id.Login_et_regist, password);
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.Login_et_userid));
		click(a, R.id.Login_btn_login);
		settle();
	}

	/**
	 * Asks the server directly; the assertions treat 1 as accepted and 0 as refused.
	 */
	private static int loginCount(String userid, String password) throws Exception {
		return post("/user/userlogin", "userid", userid, "password", password).getInt("count");
	}

	/**
	 * Always differs from the real code: "000000" unless that is the code, then "111111".
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/**
	 * Stores the credentials and builds MainActivity. It lets 2900 ms more pass on the main
	 * looper, then returns the userid given to the MenuContentActivity that MainActivity started.
	 */
	private static String startAgain(String userid, String password) {
		LoginRepository.catchUser(app(), userid, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		return next(main, MenuContentActivity.class).getUserid();
	}

	/** Job 2: a later start logs in with the stored member; a wrong or no stored member gives the guest. */
	@Test
	public void laterStartLogsInStoredMember() throws Exception {
		String id = member("secret1");
		LoginRepository.CacheLoader(app(), 1L);
		// Right password gives the member; a wrong password or an empty stored member gives
		// iepguest.
		assertEquals(id, startAgain(id, "secret1"));
		assertEquals("iepguest", startAgain(id, "wrong12"));
		assertEquals("iepguest", startAgain("", ""));
	}

	/** Job 3: a guest asking for "my collect" logs in and the section opens for the member. */
	@Test
	public void guestLogsInFromMembersSection() throws Exception {
		String id = member("secret1");
		MenuContentActivity menu = start(MenuContentActivity.class, new Intent().putExtra("userid", "iepguest"));
		settle();
		click(menu, R.id.menu_tl_collect);
		// The collect item asks for a login for a result, and the intent is kept so that returnTo
		// can deliver the login's result to it.
		Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
		LoginActivity login = start(LoginActivity.class, asked);
		// Empty fields are refused before any server check, with a different message from a wrong
		// password.
		login(login, "", "");
		assertEquals("请输入账号密码", toast());
		login(login, id, "wrong12");
		assertEquals("用户名或者密码错误", toast());
		login(login, id, "secret1");
		// 81 is the login screen's success result, also checked after registering.
		assertEquals(81, shadowOf(login).getResultCode());
		returnTo(menu, login, asked);
		settle();
		assertEquals(id, menu.getUserid());
		assertEquals(id, LoginRepository.getUserid(app()));
		// The collect section becomes visible once the menu takes the member's id from the result.
		assertTrue(menu.findViewById(R.id.myCollect_rg).isShown());
	}

	/** Job 4: register with the SMS code (rules screen, own checks), then log in with the account. */
	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("logintype", 1));
		click(login, R.id.login_titleRight);
		RegistActivity reg = next(login, RegistActivity.class);
		click(reg, R.id.tv_rules);
		ActivityRules rules = next(reg, ActivityRules.class);
		click(rules, R.id.rules_Item_Left);
		assertTrue(rules.isFinishing());

		String phone = newPhone();
		// Dropping the first digit gives a phone number the screen refuses locally, with no code
		// sent.
		type(reg, R.id.et_regsit_phone, phone.substring(1));
		click(reg, R.id.regist_checkCode);
		assertEquals("输入手机号不正确，请重新输入", toast());
		type(reg, R.id.et_regsit_phone, phone);
		click(reg, R.id.regist_checkCode);
		settle();
		String code = code(phone);
		// Each row holds password, confirmation, code and the expected toast, covering a mismatch,
		// a 5-character password and a wrong code.
		String[][] refused = { { "secret1", "secret2", code, "请确认密码" }, { "12345", "12345", code, "密码太短" },
				{ "secret1", "secret1", wrong(code), "验证码错误" } };
		for (String[] r : refused) {
			type(reg, R.id.et_regsit_password, r[0]);
			type(reg, R.id.et_regsit_password_confirm, r[1]);
			type(reg, R.id.et_regsit_code, r[2]);
			click(reg, R.id.btn_regesit);
			settle();
			assertEquals(r[3], toast());
		}
		// The last row's matching secret1 passwords are still in the fields, so only the code is
		// corrected.
		type(reg, R.id.et_regsit_code, code);
		click(reg, R.id.btn_regesit);
		settle();
		assertEquals("注册成功", toast());
		assertTrue(reg.isFinishing());

		login(login, phone, "secret1");
		assertEquals(81, shadowOf(login).getResultCode());
		assertEquals(phone, shadowOf(login).getResultIntent().getStringExtra("userid"));
	}

	/**
	 * Job 5: forgotten password by SMS code (a wrong code is refused by the server, and the code
	 * button waits out its minute when the screen opens again); the new password logs in, the old
	 * one no longer.
	 */
	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String id = member("secret1");
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("logintype", 1));
		click(login, R.id.tvMyCount_forget);
		ForgetActivity forget = next(login, ForgetActivity.class);
		type(forget, R.id.et_forget_phone, id);
		click(forget, R.id.tv_forget_getCode);
		settle();
		// A wrong code still opens the new-password screen; it is only refused once the new
		// password is submitted.
		type(forget, R.id.et_forget_code, wrong(code(id)));
		click(forget, R.id.tv_forget_submit);
		NewPasswordActivity np = next(forget, NewPasswordActivity.class);
		type(np, R.id.newPassword_et_password, "secret2");
		type(np, R.id.newPassword_et_password_Confirm, "secret2");
		click(np, R.id.newPassword_tv_submit);
		settle();
		assertEquals("验证码错误", toast());
		assertTrue(!np.isFinishing());

		click(login, R.id.tvMyCount_forget);
		forget = next(login, ForgetActivity.class);
		// On reopening, the code button is not clickable, because the minute from the first
		// request has not run out.
		assertTrue(!forget.findViewById(R.id.tv_forget_getCode).isClickable());
		type(forget, R.id.et_forget_phone, id);
		type(forget, R.id.et_forget_code, code(id));
		click(forget, R.id.tv_forget_submit);
		np = next(forget, NewPasswordActivity.class);
		String[][] refused = { { "secret2", "secret3", "请确认输入正确" }, { "12345", "12345", "密码长度太短" } };
		for (String[] r : refused) {
			type(np, R.id.newPassword_et_password, r[0]);
			type(np, R.id.newPassword_et_password_Confirm, r[1]);
			click(np, R.id.newPassword_tv_submit);
			// No settle is needed here, because both refusals are shown before any request is
			// sent.
			assertEquals(r[2], toast());
		}
		type(np, R.id.newPassword_et_password, "secret2");
		type(np, R.id.newPassword_et_password_Confirm, "secret2");
		click(np, R.id.newPassword_tv_submit);
		settle();
		assertEquals("修改成功", toast());
		assertTrue(np.isFinishing());
		assertEquals(1, loginCount(id, "secret2"));
		assertEquals(0, loginCount(id, "secret1"));
	}

	/** Job 6: change password from the account section; the old one must be right. */
	@Test
	public void passwordChangedFromAccount() throws Exception {
		String id = member("secret1");
		MenuContentActivity menu = menu(id, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_btn_change_password);
		CorrectPasswordActivity cp = next(menu, CorrectPasswordActivity.class);
		// Rows are tried in this order against one screen, and only the last succeeds and closes
		// it.
		String[][] tries = { { "wrong12", "secret2", "secret2", "原密码错误" },
				{ "secret1", "secret2", "secret3", "新密码输入不一致，请重新输入" }, { "secret1", "12345", "12345", "密码太短" },
				{ "secret1", "secret2", "secret2", "密码修改成功" } };
		for (String[] t : tries) {
			type(cp, R.id.et_correctPassword_old, t[0]);
			type(cp, R.id.et_correctPassword_new, t[1]);
			type(cp, R.id.et_correctPassword_conf, t[2]);
			shadowOf(cp).setCurrentFocus(cp.findViewById(R.id.et_correctPassword_old));
			click(cp, R.id.tv_correctPassword_OK);
			settle();
			assertEquals(t[3], toast());
		}
		assertTrue(cp.isFinishing());
		assertEquals(1, loginCount(id, "secret2"));
		assertEquals(0, loginCount(id, "secret1"));
	}

	/** Job 7: logout clears the stored member and restarts the menu as guest. */
	@Test
	public void logoutRestartsMenuAsGuest() throws Exception {
		String id = member("secret1");
		MenuContentActivity menu = menu(id, "secret1", R.id.menu_tl_account);
		click(menu, R.id.myaccount_btn_logout);
		// Logging out clears the stored id at once, with no network wait.
		assertEquals("", LoginRepository.getUserid(app()));
		assertTrue(menu.isFinishing());
		assertEquals("iepguest", next(menu, MenuContentActivity.class).getUserid());
	}

	/** Job 19: nickname or phone, signature or placeholder, photo; the four screens it opens; the account screen's photo. */
	@Test
	public void accountSectionShowsMemberAndOpensScreens() throws Exception {
		String id = member("secret1");
		// An empty nickname makes the section show the member's id instead.
		post("/user/updateInfomation", "userid", id, "nickname", "");
		MenuContentActivity menu = menu(id, "secret1", R.id.menu_tl_account);
		assertEquals(id, text(menu.getWindow().getDecorView(), R.id.myAccount_tv_nickname));
		assertEquals("用户较懒，暂无签名", text(menu.getWindow().getDecorView(), R.id.myAccount_tv_signature));

		File png = new File(app().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Uploads a 20×20 PNG as the member's photo straight to the server, bypassing the screens.
		HttpUtils.sendPostFile(server.url() + "/user/uploadFile", png.getPath(), Collections.singletonMap("userid", id));
		post("/user/updateInfomation", "userid", id, "nickname", "小明", "signtxt", "天天向上");
		// Clicking the account item again reloads the member, picking up the new nickname and
		// signature.
		click(menu, R.id.menu_tl_account);
		settle();
		assertEquals("小明", text(menu.getWindow().getDecorView(), R.id.myAccount_tv_nickname));
		assertEquals("天天向上", text(menu.getWindow().getDecorView(), R.id.myAccount_tv_signature));
		ImageView photo = (ImageView) menu.findViewById(R.id.myAccount_iv_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

		click(menu, R.id.myaccount_brief);
		Intent personal = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(PersonalInfoActivity.class.getName(), personal.getComponent().getClassName());
		assertEquals("小明", ((User) personal.getSerializableExtra("user")).getNickname());
		PersonalInfoActivity info = start(PersonalInfoActivity.class, personal);
		// The signature changes on the server while the profile screen is open; handing back its
		// result makes the section reload and show it.
		post("/user/updateInfomation", "userid", id, "signtxt", "好好学习");
		info.onBackPressed();
		returnTo(menu, info, personal);
		settle();
		assertEquals("好好学习", text(menu.getWindow().getDecorView(), R.id.myAccount_tv_signature));
		click(menu, R.id.myaccount_btn_detail);
		assertEquals(id, next(menu, AccountDetailActivity.class).getIntent().getStringExtra("userid"));
		click(menu, R.id.myaccount_btn_change_password);
		next(menu, CorrectPasswordActivity.class);
		click(menu, R.id.myaccount_btn_privacy_setting);
		assertEquals(id, next(menu, PrivacySettingActivity.class).getIntent().getStringExtra("userid"));

		// The standalone account screen, started with an empty intent, loads the photo on its own
		// as well.
		MyAccountActivity account = start(MyAccountActivity.class, new Intent());
		waitFor(() -> ((ImageView) account.findViewById(R.id.myAccount_iv_photo)).getDrawable() instanceof BitmapDrawable);
	}
}
