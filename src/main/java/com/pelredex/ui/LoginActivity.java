/*
 * Checks an entered user id and password with LoginService, stores them through LoginRepository
 * when they are accepted, and returns the id to the caller. The caller chooses a type through
 * EXTRA_TYPE. TYPE_MENU and TYPE_DETAIL both end with result code EXTRA_LOGINSUC and a "userid"
 * extra, and any other type stores the login but stays on screen. Title buttons close the screen
 * or open registration, and another link opens the forgotten-password screen.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.repository.LoginRepository;
import com.pelredex.service.LoginService;

public class LoginActivity extends Activity {

	private TextView btn_regisit;
	private String userid;
	private String password;
	private EditText et_userid;
	private EditText et_password;
	private TextView btn_login;

	// result code returned after a successful login
	public static final int EXTRA_LOGINSUC = 0x51;
	// intent extra key for the login type
	public static final String EXTRA_TYPE = "logintype";

	/**
	 * Values for EXTRA_TYPE; a missing extra is read as TYPE_MENU.
	 */
	public static final int TYPE_MENU = 0x1;
	public static final int TYPE_DETAIL = 0x2;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MENU);
		btn_login = (TextView) findViewById(R.id.Login_btn_login);
		et_userid = (EditText) findViewById(R.id.Login_et_userid);
		et_password = (EditText) findViewById(R.id.Login_et_regist);

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("error", "btn_login");

				((InputMethodManager) LoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Inputs are trimmed, so whitespace-only entries count as empty and show the toast
				// below without sending any request.
				userid = et_userid.getText().toString().trim();
				password = et_password.getText().toString().trim();
				if (userid == null || password == null || userid.equals("")
						|| password.equals("")) {
					Toast.makeText(LoginActivity.this, "\u8bf7\u8f93\u5165\u8d26\u53f7\u5bc6\u7801",
							Toast.LENGTH_SHORT).show();

				} else {
					new LoginService(userid, password,
							new LoginService.SuccessCallback() {
								@Override
								public void onSuccess(int count) {
									// A count above zero is treated as an accepted login; zero or
									// less shows an error toast and leaves the fields for another
									// try.
									if (count > 0) {
										// The credentials are stored before the result is set, so
										// they are kept even for a type that does not finish the
										// screen.
										LoginRepository.catchUser(
												LoginActivity.this, userid,
												password);
										switch (type) {
										case TYPE_MENU:
										case TYPE_DETAIL:
											Toast.makeText(LoginActivity.this,
													"\u767b\u5f55\u6210\u529f",
													Toast.LENGTH_SHORT).show();
											Intent intent = new Intent();
											intent.putExtra("userid", userid);
											// The result code is EXTRA_LOGINSUC, not RESULT_OK, so
											// callers must compare against this constant.
											setResult(EXTRA_LOGINSUC, intent);
											finish();
											break;

										// Any other type has the login stored but gets no toast,
										// no result, and the screen stays open.
										default:
											break;
										}
									} else {
										Toast.makeText(LoginActivity.this,
												"\u7528\u6237\u540d\u6216\u8005\u5bc6\u7801\u9519\u8bef",
												Toast.LENGTH_SHORT).show();
									}
								}
							}, new LoginService.FailCallback() {
								@Override
								public void onFail(String msg) {
									// The service's failure message is shown as it is, and the
									// entered values are kept.
									Toast.makeText(LoginActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});

		findViewById(R.id.login_titleLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishing without setResult hands the caller the default RESULT_CANCELED
						// and no data.
						finish();
					}
				});

		findViewById(R.id.login_titleRight).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("error", "btn_regisit");
						// Registration is started without a result, so this screen stays below it.
						Intent intent = new Intent(LoginActivity.this,
								RegistActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.tvMyCount_forget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,
								ForgetActivity.class);
						startActivity(intent);
					}
				});

	}
}
