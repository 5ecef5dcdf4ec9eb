/*
 * Shows the signed-in user's profile details and sends each row to an editor. onCreate starts two
 * independent loads, the user record and the industry map, and each callback calls show(). show()
 * waits for the user record and fills the industry line only once the map is there too, so either
 * load may arrive first. Sex is toggled and saved in place; the other rows open editor activities
 * whose results are copied into the local User and redisplayed.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.Industry;
import com.pelredex.entity.SerialzableMap;
import com.pelredex.entity.User;
import com.pelredex.service.UserInfoService;

import java.util.Map;

/**
 * 本人的详细资料：性别、行业、地区、单位、职位、电话、邮箱，点击各行修改
 */
public class AccountDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * REQUEST_EDIT is shared by the four text editors; the edited field comes back as the result
	 * code.
	 */
	private static final int REQUEST_EDIT = 1;
	private static final int REQUEST_DISTRICT = 2;
	private static final int REQUEST_INDUSTRY = 3;
	private User userInfo = null;
	private Map<Integer, Industry> industrys = null;
	private TextView tvSex, tvIndustry, tvDistrict, tvCompany, tvPosition, tvMobile, tvEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		tvSex = (TextView) findViewById(R.id.accountDetail_tv_sex);
		tvIndustry = (TextView) findViewById(R.id.accountDetail_tv_industry);
		tvDistrict = (TextView) findViewById(R.id.accountDetail_tv_district);
		tvCompany = (TextView) findViewById(R.id.accountDetail_tv_company);
		tvPosition = (TextView) findViewById(R.id.accountDetail_tv_position);
		tvMobile = (TextView) findViewById(R.id.accountDetail_tv_mobile);
		tvEmail = (TextView) findViewById(R.id.accountDetail_tv_email);
		int[] ids = { R.id.accountDetail_Item, R.id.accountDetail_rl_sex,
				R.id.accountDetail_rl_industry, R.id.accountDetail_rl_district,
				R.id.accountDetail_rl_company, R.id.accountDetail_rl_position,
				R.id.accountDetail_rl_mobile, R.id.accountDetail_rl_email };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		UserInfoService.getUserInfo(getIntent().getStringExtra("userid"),
				new UserInfoService.GetSuccessCallback() {
					@Override
					public void onSuccess(User user) {
						userInfo = user;
						show();
					}
				}, new UserInfoService.GetFailCallback() {
					@Override
					public void onFail(String msg) {
						Toast.makeText(AccountDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
		UserInfoService.GetIndustryList(new UserInfoService.GetIndustrySuccessCallback() {
			@Override
			public void onSuccess(Map<Integer, Industry> list) {
				industrys = list;
				show();
			}
		}, new UserInfoService.GetIndustryFailCallback() {
			@Override
			public void onFail(String msg) {
				Toast.makeText(AccountDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 显示用户信息
	private void show() {
		if (userInfo == null) {
			return;
		}
		// true shows 女 and false shows 男.
		tvSex.setText(userInfo.getSex() ? "女" : "男");
		tvDistrict.setText(text(userInfo.getDistrict()));
		tvCompany.setText(text(userInfo.getCompany()));
		tvPosition.setText(text(userInfo.getPosition()));
		tvMobile.setText(text(userInfo.getMobile()));
		tvEmail.setText(text(userInfo.getEmail()));
		// 行业显示为"父行业 行业"，未设置则空白
		Industry in = industrys == null ? null : industrys.get(userInfo.getIndustry());
		Industry parent = in == null ? null : industrys.get(in.getParentid());
		// Example: industry 12 with parent id 3 named "A" and its own name "B" shows "A B". With
		// no parent found it shows only "B". An id missing from the map leaves the line blank.
		tvIndustry.setText(in == null ? "" : (parent == null ? "" : parent.getName() + " ") + in.getName());
	}

	private String text(String s) {
		// Null, the literal string "null" and whitespace-only values all show the 未填写 placeholder.
		return s == null || s.equals("null") || s.trim().isEmpty() ? "未填写" : s;
	}

	/**
	 * Type 5 to 8 selects company, position, mobile or email; onActivityResult reads a returned
	 * result code of 5 to 8 back as the same field.
	 */
	private void edit(int type) {
		Intent intent = new Intent(this, DetailEditActivity.class);
		intent.putExtra("user", userInfo);
		intent.putExtra("type", type);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accountDetail_Item) {
			finish();
			return;
		}
		// 资料未加载完时不响应
		if (userInfo == null) {
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.accountDetail_rl_sex:	//切换性别并保存
			// The flag is flipped before the save so the update sends the new value. On failure it
			// is flipped back. The screen is redrawn only after success, so it never shows an
			// unsaved sex.
			userInfo.setSex(!userInfo.getSex());
			UserInfoService.UpdateUserInfo(userInfo, new UserInfoService.UpdateSuccessCallback() {
				@Override
				public void onSuccess(String msg) {
					Toast.makeText(AccountDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					show();
				}
			}, new UserInfoService.UpdateFailCallback() {
				@Override
				public void onFail(String msg) {
					userInfo.setSex(!userInfo.getSex());
					Toast.makeText(AccountDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.accountDetail_rl_industry:
			// The industry picker needs the loaded map, so taps are ignored until it arrives.
			if (industrys == null) {
				return;
			}
			intent.setClass(this, DetailIndustryActivity.class);
			intent.putExtra("industry", new SerialzableMap(industrys));
			intent.putExtra("user", userInfo);
			startActivityForResult(intent, REQUEST_INDUSTRY);
			break;
		case R.id.accountDetail_rl_district:
			intent.setClass(this, DetailDistrictActivity.class);
			intent.putExtra("user", userInfo);
			startActivityForResult(intent, REQUEST_DISTRICT);
			break;
		case R.id.accountDetail_rl_company:
			edit(5);
			break;
		case R.id.accountDetail_rl_position:
			edit(6);
			break;
		case R.id.accountDetail_rl_mobile:
			edit(7);
			break;
		case R.id.accountDetail_rl_email:
			edit(8);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑页已自行保存，这里只更新显示
		if (requestCode == REQUEST_INDUSTRY && resultCode > 0) {
			// For the industry picker the result code itself is the chosen industry id; zero or a
			// negative code changes nothing.
			userInfo.setIndustry(resultCode);
		} else if (requestCode == REQUEST_DISTRICT && resultCode == DetailDistrictActivity.RESULT_OK) {
			userInfo.setDistrict(data.getStringExtra(DetailDistrictActivity.EXTRA_PROVINCE));
		} else if (requestCode == REQUEST_EDIT && data != null) {
			String content = data.getStringExtra(DetailEditActivity.RESULT_CONTENT);
			switch (resultCode) {
			case 5:
				userInfo.setCompany(content);
				break;
			case 6:
				userInfo.setPosition(content);
				break;
			case 7:
				userInfo.setMobile(content);
				break;
			case 8:
				userInfo.setEmail(content);
				break;
			}
		}
		// Redraws on every return, including cancelled ones, so the screen shows whatever userInfo
		// now holds.
		show();
	}
}
