/*
 * Shows another user's profile and, for a friend, an editable remark. onCreate reads the extras
 * and then starts two independent requests: the industry map and the profile. Either may answer
 * first. Both callbacks read the shared industry and industrysMap fields, so the industry text is
 * filled by whichever arrives last. Leaving by the back item or the back key calls saveRemark. It
 * sends a changed remark and always sets RESULT_OK with the edited text under "remark".
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.AuthorityUser;
import com.pelredex.entity.Industry;
import com.pelredex.service.FriendlyService;
import com.pelredex.service.UserInfoService;

import java.util.Map;

public class UserInfoDetailActivity extends Activity {

	/**
	 * Hold the same strings as the "remark" and "isfriend" keys that onCreate reads.
	 */
	public static final String EXTRA_REMARK = "remark";
	public static final String EXTRA_ISFRIEND = "isfriend";

	private String userid = "";
	private String friendid = "";

	/**
	 * remark is the remark passed in by the caller and may be null. mark is the trimmed edit text
	 * that saveRemark last read.
	 */
	private String remark = "";
	private String mark = "";

	private TextView tvNickname = null;
	private TextView tvSex = null;
	private TextView tvIndustry = null;
	private TextView tvDistrict = null;
	private TextView tvCompany = null;
	private TextView tvPosition = null;
	private TextView tvMobile = null;
	private TextView tvEmail = null;
	private EditText etRemark = null;

	/**
	 * -1 means the profile has not arrived yet, and 0 means the user set no industry. getIndustrys
	 * uses both values to decide whether it can fill the text.
	 */
	private int industry = -1;
	private boolean isFriend = false;

	/**
	 * Null until getIndustrys succeeds. getUserInfo checks this to choose the full or blank
	 * industry text.
	 */
	private Map<Integer, Industry> industrysMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_info_detail);

		this.userid = getIntent().getStringExtra("userid");
		this.friendid = getIntent().getStringExtra("friendid");
		this.remark = getIntent().getStringExtra("remark");
		this.isFriend = getIntent().getBooleanExtra("isfriend", false);

		tvNickname = (TextView) findViewById(R.id.detail_tv_nickname);
		tvSex = (TextView) findViewById(R.id.detail_tv_sex);
		tvIndustry = (TextView) findViewById(R.id.detail_tv_industy);
		tvDistrict = (TextView) findViewById(R.id.detail_tv_district);
		tvCompany = (TextView) findViewById(R.id.detail_tv_company);
		tvPosition = (TextView) findViewById(R.id.detail_tv_position);
		tvMobile = (TextView) findViewById(R.id.detail_tv_mobile);
		tvEmail = (TextView) findViewById(R.id.detail_tv_email);
		etRemark = (EditText) findViewById(R.id.detail_et_remark);

		// Only friends see the remark row. A missing or blank remark shows a hint instead of text.
		if (isFriend) {
			if (remark == null || remark.trim().isEmpty()) {
				etRemark.setHint("暂无备注");
			} else {
				etRemark.setText(remark);
			}
		} else {
			findViewById(R.id.detail_tr_remark).setVisibility(View.GONE);
		}

		getIndustrys();
		getUserInfo(friendid);

		findViewById(R.id.detail_Item).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveRemark();
						UserInfoDetailActivity.this.finish();
					}
				});

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {

		// saveRemark runs first so its setResult is in place before the activity finishes.
		saveRemark();
		super.onBackPressed();
	}

	private void getUserInfo(String userid) {
		UserInfoService.getOtherUserByUserid(userid,
				new UserInfoService.GetOtherUserSuccessCallback() {

					@Override
					public void onSuccess(AuthorityUser user) {
						tvNickname.setText(user.getNickname());
						// Each isB_ flag decides whether a field may be shown. When it is false,
						// the field shows 未公开 in place of the value.
						if (user.isB_sex()) {
							tvSex.setText(user.isSex() ? "女" : "男");
						} else {
							tvSex.setText("未公开");
						}

						industry = user.getIndustry();
						// With the map loaded, the text is the parent industry name, a space, then
						// the user's own industry name. Example: industry 12 with parentid 3 shows
						// name(3) + " " + name(12). Without the map it stays blank until
						// getIndustrys fills it.
						if (industry == 0) {
							tvIndustry.setText("未设置");
						} else if (industrysMap != null) {
							String indus = industrysMap.get(
									industrysMap
											.get(Integer.valueOf(industry))
											.getParentid()).getName()
									+ " ";
							tvIndustry.setText(indus
									+ industrysMap.get(Integer
											.valueOf(industry)).getName());
						} else {
							tvIndustry.setText("");
						}

						if (user.isB_district()) {
							// A field counts as unset when it is null, blank, or the literal text
							// "null". The same test is repeated below for company, position,
							// mobile and email.
							if (user.getDistrict() == null
									|| user.getDistrict().trim().isEmpty()
									|| user.getDistrict().equals("null")) {
								tvDistrict.setText("未设置");
							} else {
								tvDistrict.setText(user.getDistrict());
							}
						} else {
							tvDistrict.setText("未公开");
						}

						if (user.isB_company()) {
							if (user.getCompany() == null
									|| user.getCompany().trim().isEmpty()
									|| user.getCompany().equals("null")) {
								tvCompany.setText("未填写");
							} else {
								tvCompany.setText(user.getCompany());
							}
						} else {
							tvCompany.setText("未公开");
						}

						if (user.isB_position()) {
							if (user.getPosition() == null
									|| user.getPosition().trim().isEmpty()
									|| user.getPosition().equals("null")) {
								tvPosition.setText("未填写");
							} else {
								tvPosition.setText(user.getPosition());
							}
						} else {
							tvPosition.setText("未公开");
						}

						if (user.isB_mobile()) {
							if (user.getMobile() == null
									|| user.getMobile().trim().isEmpty()
									|| user.getMobile().equals("null")) {
								tvMobile.setText("未填写");
							} else {
								tvMobile.setText(user.getMobile());
							}
						} else {
							tvMobile.setText("未公开");
						}

						if (user.isB_email()) {
							if (user.getEmail() == null
									|| user.getEmail().trim().isEmpty()
									|| user.getEmail().equals("null")) {
								tvEmail.setText("未填写");
							} else {
								tvEmail.setText(user.getEmail());
							}
						} else {
							tvEmail.setText("未公开");
						}

					}
				}, new UserInfoService.GetFailCallback() {

					@Override
					public void onFail(String msg) {
						Toast.makeText(UserInfoDetailActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void saveRemark() {
		// The trimmed text is compared with the original remark, with null taken as "". Only a
		// real change calls updateRemark, and its outcome is only logged. The result Intent is set
		// either way.
		this.mark = etRemark.getText().toString().trim();
		if (mark != null && !mark.equals(remark == null ? "" : remark)) {
			FriendlyService.updateRemark(userid, friendid, mark,
					new FriendlyService.UpdateSuccessCallback() {

						@Override
						public void onSuccess() {
							Log.i("iep", "备注成功");
						}
					}, new FriendlyService.UpdateFailCallback() {
						@Override
						public void onFail(String msg) {
							Log.i("iep", msg);
						}
					});
		}
		// Because this is set before finish(), the caller receives the edited text even when
		// nothing was sent.
		Intent intent = new Intent();
		intent.putExtra("remark", this.mark);
		UserInfoDetailActivity.this.setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void getIndustrys() {
		UserInfoService.GetIndustryList(
				new UserInfoService.GetIndustrySuccessCallback() {

					@Override
					public void onSuccess(Map<Integer, Industry> industrys) {
						industrysMap = industrys;
						// Runs when the profile answered first with a real industry. Here only the
						// user's own industry name is shown, without the parent.
						if (industry != -1 && industry != 0) {
							tvIndustry.setText(industrysMap.get(
									Integer.valueOf(industry)).getName());
						}

					}
				}, new UserInfoService.GetIndustryFailCallback() {

					@Override
					public void onFail(String errmsg) {
						Toast.makeText(UserInfoDetailActivity.this, errmsg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
