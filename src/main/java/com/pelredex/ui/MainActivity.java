/*
 * Start screen that opens MenuContentActivity with a user id. With no stored load time,
 * PagerLoaderActivity runs first; when it returns Config.RESULT_OK, the time is stored and the
 * menu opens with "iepguest". Otherwise stored credentials are checked with LoginService while a
 * 2900 ms delay runs. The menu then opens with whatever userid holds when the delay ends.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;

import com.pelredex.repository.LoginRepository;
import com.pelredex.service.LoginService;
import com.pelredex.utils.Config;

import java.util.Date;
import java.util.Map;

public class MainActivity extends Activity {
	private Button btn;
	private String userid = "";
	private String password = "";
	private boolean isFirstLoad = true;
	public final static int REQUEST_LOAD = 0x11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A stored load time of 0 is read as the first launch.
		if (LoginRepository.getLoadTime(this) == 0L) {
			isFirstLoad = true;
		} else {
			isFirstLoad = false;
		}
		if (isFirstLoad) {
			Intent intent = new Intent(this, PagerLoaderActivity.class);
			startActivityForResult(intent, REQUEST_LOAD);
		} else {
			setContentView(R.layout.activity_main);
			Map<String, String> map = LoginRepository.getUserandPassword(this);
			userid = map.get("userid").toString();
			password = map.get("password").toString();

			if (userid != null && !userid.equals("") && password != null
					&& !password.equals("")) {
				new LoginService(userid, password,
						new LoginService.SuccessCallback() {
							@Override
							public void onSuccess(int count) {
								// A rejected or failed login falls back to "iepguest"; an accepted
								// one keeps the stored id.
								if (count <= 0) {
									userid = "iepguest";
								}
							}
						}, new LoginService.FailCallback() {
							@Override
							public void onFail(String msg) {
								userid = "iepguest";
							}
						});
			} else {
				// Missing stored credentials go straight to "iepguest" without any request.
				userid = "iepguest";
			}
			// The delayed task reads userid when it runs, so a login callback that arrives after
			// 2900 ms no longer changes the id passed on.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (userid.isEmpty()) {
						userid = "iepguest";
					}
					Intent intent = new Intent(MainActivity.this,
							MenuContentActivity.class);
					intent.putExtra("userid", userid);
					MainActivity.this.startActivity(intent);
					finish();
				}
			}, 2900L);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOAD:
			// Any other result stores no load time, so the loader runs again on the next launch.
			if (resultCode == Config.RESULT_OK) {
				this.userid = "iepguest";
				Intent intent = new Intent(this, MenuContentActivity.class);
				intent.putExtra("userid", userid);
				this.startActivity(intent);
				isFirstLoad = false;
				// Storing the current time as the load time makes later starts skip the loader.
				LoginRepository.CacheLoader(this, new Date().getTime());
				finish();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
