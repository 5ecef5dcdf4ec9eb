/*
 * Lets a user set a new password after a reset: it reads a code and user ID from the intent,
 * checks the two typed entries, and sends them through UserInfoService.forgetPassword, closing the
 * screen only on success.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelredex.service.UserInfoService;

// 设置新密码界面
public class NewPasswordActivity extends Activity {
	private EditText etPassword = null; // 设置密码的框
	private EditText etConPassword = null; // 重复密码的框
	private String code = null; // 确认码
	private String userid = null; // 用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs at the end of this method, after the layout and listeners are set.
		setContentView(R.layout.activity_new_password);
		code = getIntent().getStringExtra("code");
		userid = getIntent().getStringExtra("userid");
		etPassword = (EditText) findViewById(R.id.newPassword_et_password);
		etConPassword = (EditText) findViewById(R.id.newPassword_et_password_Confirm);
		//修改密码
		findViewById(R.id.newPassword_tv_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// After trimming, input made only of spaces becomes empty and is rejected
						// below.
						String password = etPassword.getText().toString()
								.trim();
						String conPassword = etConPassword.getText().toString()
								.trim();
						// Empty or differing entries are rejected first; "abc12" typed twice
						// passes here but fails the length check below.
						if (password == null || password.equals("")
								|| conPassword == null
								|| conPassword.equals("") || !password.equals(conPassword)) {// 判断密码是否正确
							Toast.makeText(NewPasswordActivity.this, "请确认输入正确", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Requires at least 6 characters after trimming.
							if (password.length() < 6) {
								Toast.makeText(NewPasswordActivity.this, "密码长度太短",
										Toast.LENGTH_SHORT).show();
							} else {
								// The code and user ID are sent exactly as received from the
								// intent.
								UserInfoService.forgetPassword(code, userid,
										password, new UserInfoService.ForgetSuccessCallback() {

											@Override
											public void onSuccess() {
												Toast.makeText(
														NewPasswordActivity.this,
														"修改成功",
														Toast.LENGTH_SHORT)
														.show();
												// Closes only on success; on failure the screen
												// stays open for another try.
												finish();
											}
										}, new UserInfoService.ForgetFailCallback() {

											@Override
											public void onFail(String msg) {
												Toast.makeText(
														NewPasswordActivity.this,
														msg, Toast.LENGTH_SHORT)
														.show();
											}
										});
							}
						}

					}
				});
		//返回键
		findViewById(R.id.correctpassword_Item).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes without sending anything.
						finish();
					}
				});
		super.onCreate(savedInstanceState);
	}
}
