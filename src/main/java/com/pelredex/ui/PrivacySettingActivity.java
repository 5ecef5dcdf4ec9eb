/*
 * Edits six visibility flags for the user whose id arrives as the "userid" extra. getuserInfo
 * loads that user's AuthorityUser, copies its flags into the boolean fields and the switches, and
 * then shows the switches. Each switch listener writes its own field as the user slides it. In
 * onStop the fields are compared with the loaded values, and if any differ, all six are sent in
 * one power string through AuthorityService.updateAuthority. The back image only finishes the
 * activity, which leads to onStop as well.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelredex.component.SlideSwitch;
import com.pelredex.component.SlideSwitch.SlideListener;
import com.pelredex.entity.AuthorityUser;
import com.pelredex.service.AuthorityService;
import com.pelredex.service.AuthorityService.FailCallback;
import com.pelredex.service.AuthorityService.SuccessCallback;
import com.pelredex.service.UserInfoService;
import com.pelredex.service.UserInfoService.GetFailCallback;
import com.pelredex.service.UserInfoService.GetOtherUserSuccessCallback;

public class PrivacySettingActivity extends Activity {
	private ImageView ivBack = null;
	private SlideSwitch addressSwitch = null;
	private SlideSwitch sexSwitch = null;
	private SlideSwitch districtSwitch = null;
	private SlideSwitch positionSwitch = null;
	private SlideSwitch comSwitch = null;
	private SlideSwitch mobileSwitch = null;
	private SlideSwitch emailSwitch = null;
	/**
	 * These start as true and are overwritten by the loaded values. Until a load succeeds userInfo
	 * is null, so onStop sends nothing.
	 */
	private boolean isSex = true;
	private boolean isDistrict = true;
	private boolean isCom = true;
	private boolean isPosition = true;
	private boolean isMobile = true;
	private boolean isEmail = true;
	private String userid = null;// 目标用户的userid
	/**
	 * The last values read from the server, used as the baseline for onStop's comparison.
	 */
	private AuthorityUser userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_privacy_setting);
		userid = getIntent().getStringExtra("userid");
		ivBack = (ImageView) findViewById(R.id.privacy_iv_back);
		addressSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_address);
		sexSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_sex);
		districtSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_district);
		comSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_com);
		positionSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_position);
		mobileSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_mobile);
		emailSwitch = (SlideSwitch) findViewById(R.id.privacy_ss_email);

		// Called before the listeners are attached. The reply arrives later through its callback.
		getuserInfo();

		sexSwitch.setSlideListener(new SlideListener() {

			@Override
			public void open() {
				isSex = true;

			}

			@Override
			public void close() {
				isSex = false;

			}
		});
		districtSwitch.setSlideListener(new SlideListener() {

			@Override
			public void open() {
				isDistrict = true;

			}

			@Override
			public void close() {
				isDistrict = false;

			}
		});
		comSwitch.setSlideListener(new SlideListener() {

			@Override
			public void open() {
				isCom = true;

			}

			@Override
			public void close() {
				isCom = false;

			}
		});

		positionSwitch.setSlideListener(new SlideListener() {

			@Override
			public void open() {
				isPosition = true;

			}

			@Override
			public void close() {
				isPosition = false;

			}
		});
		mobileSwitch.setSlideListener(new SlideListener() {

			@Override
			public void open() {
				isMobile = true;

			}

			@Override
			public void close() {
				isMobile = false;

			}
		});
		emailSwitch.setSlideListener(new SlideListener() {

			@Override
			public void open() {
				isEmail = true;

			}

			@Override
			public void close() {
				isEmail = false;

			}
		});
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PrivacySettingActivity.this.finish();
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		if (userInfo != null) {
			// An update is sent only when at least one flag differs from the loaded value, and
			// then all six flags are sent, not just the changed ones.
			if (isSex != userInfo.isB_sex() || isDistrict != userInfo.isB_district()
					|| isCom != userInfo.isB_company() || isPosition != userInfo.isB_position()
					|| isMobile != userInfo.isB_mobile() || isEmail != userInfo.isB_email()) {

				// Each flag becomes name:1 when on and name:0 when off, in a fixed order and each
				// followed by a comma. For example, with only mobile off the string is
				// [b_sex:1,b_district:1,b_company:1,b_position:1,b_mobile:0,b_email:1,].
				String power = "[";
				if (!isSex)
					power += "b_sex:0,";
				else
					power += "b_sex:1,";

				if (!isDistrict)
					power += "b_district:0,";
				else
					power += "b_district:1,";

				if (!isCom)
					power += "b_company:0,";
				else
					power += "b_company:1,";

				if (!isPosition)
					power += "b_position:0,";
				else
					power += "b_position:1,";

				if (!isMobile)
					power += "b_mobile:0,";
				else
					power += "b_mobile:1,";

				if (!isEmail)
					power += "b_email:0,";
				else
					power += "b_email:1,";

				power += "]";
				// On success the stored values are fetched again, so the next stop compares the
				// flags with what the server now keeps. A failure is only logged.
				AuthorityService.updateAuthority(userid, power, new SuccessCallback() {

					@Override
					public void onSuccess() {
						Log.i("iep", "更新成功");
						getuserInfo();
					}
				}, new FailCallback() {
					
					@Override
					public void onFail(String msg) {
						Log.i("iep", msg);
					}
				});		
			}
		}
		super.onStop();
	}

	/**
	 * Fetches the target user's stored flags and makes them the current state. It is called from
	 * onCreate and again after each successful update.
	 */
	private void getuserInfo() {
		UserInfoService.getOtherUserByUserid(userid, new GetOtherUserSuccessCallback() {

			@Override
			public void onSuccess(AuthorityUser user) {
				userInfo = user;
				isSex = user.isB_sex();
				isDistrict = user.isB_district();
				isCom = user.isB_company();
				isPosition = user.isB_position();
				isMobile = user.isB_mobile();
				isEmail = user.isB_email();
				// The switches are given their loaded states first and made visible only after
				// that.
				sexSwitch.setState(isSex);
				districtSwitch.setState(isDistrict);
				comSwitch.setState(isCom);
				positionSwitch.setState(isPosition);
				mobileSwitch.setState(isMobile);
				emailSwitch.setState(isEmail);
				sexSwitch.setVisibility(View.VISIBLE);
				districtSwitch.setVisibility(View.VISIBLE);
				comSwitch.setVisibility(View.VISIBLE);
				positionSwitch.setVisibility(View.VISIBLE);
				mobileSwitch.setVisibility(View.VISIBLE);
				emailSwitch.setVisibility(View.VISIBLE);
			}
		}, new GetFailCallback() {

			// A failed load shows its message. userInfo stays null, so onStop sends no update.
			@Override
			public void onFail(String msg) {
				Toast.makeText(PrivacySettingActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
