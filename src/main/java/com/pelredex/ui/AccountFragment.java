/*
 * Shows the signed-in user's header (nickname, signature, round avatar) and links to the account
 * screens. The user id and a shared image loader come from the host activity at attach time.
 * viewRefresh fetches the user record when the view is built, and again when the personal info
 * screen returns RESULT_OK. The loaded User is kept for passing to that screen. Logout clears the
 * stored login before notifying the host.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.User;
import com.pelredex.repository.LoginRepository;
import com.pelredex.service.MyImageLoader;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;

/**
 * 我的账户：昵称、签名、头像，以及详细资料、修改密码、隐私设置、退出登录的入口
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

	public static final int REQUEST_PERSONAL = 1;
	private OnMenuViewBackListener mListener;
	private MyImageLoader loader = null;
	private String userid = "";
	private User userInfo = null;
	private ImageView iv_photo;
	private TextView tv_nickName;
	private TextView tv_signature;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MenuContentActivity implementing OnMenuViewBackListener, or attach
		// fails with a cast error.
		mListener = (OnMenuViewBackListener) activity;
		userid = ((MenuContentActivity) activity).getUserid();
		loader = ((MenuContentActivity) activity).getImageLoader();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		iv_photo = (ImageView) view.findViewById(R.id.myAccount_iv_photo);
		tv_nickName = (TextView) view.findViewById(R.id.myAccount_tv_nickname);
		tv_signature = (TextView) view.findViewById(R.id.myAccount_tv_signature);
		view.findViewById(R.id.myaccount_iv_Item).setOnClickListener(this);
		view.findViewById(R.id.myaccount_brief).setOnClickListener(this);
		view.findViewById(R.id.myaccount_btn_detail).setOnClickListener(this);
		view.findViewById(R.id.myaccount_btn_change_password).setOnClickListener(this);
		view.findViewById(R.id.myaccount_btn_privacy_setting).setOnClickListener(this);
		view.findViewById(R.id.myaccount_btn_logout).setOnClickListener(this);
		// Loading starts here, after the views exist, because the success callback writes into
		// them.
		viewRefresh();
		return view;
	}

	// 重新加载用户信息
	public void viewRefresh() {
		UserInfoService.getUserInfo(userid, new UserInfoService.GetSuccessCallback() {
			@Override
			public void onSuccess(User user) {
				userInfo = user;
				// 昵称为空时显示手机号
				String name = user.getNickname();
				// Null, literal "null" or blank nicknames fall back to the mobile number; the
				// signature below uses the same test with a placeholder text.
				if (name == null || name.equals("null") || name.trim().isEmpty()) {
					name = user.getMobile();
				}
				tv_nickName.setText(name);
				String sign = user.getSigntxt();
				if (sign == null || sign.equals("null") || sign.trim().isEmpty()) {
					sign = "用户较懒，暂无签名";
				}
				tv_signature.setText(sign);
				// The avatar path from the server is appended to Config.url and drawn as a circle.
				loader.disPlayRoundImage(Config.url + user.getPicture(), iv_photo);
			}
		}, new UserInfoService.GetFailCallback() {
			@Override
			public void onFail(String msg) {
				// The toast needs a Context, so it is skipped if the fragment is no longer
				// attached when the call fails.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 个人信息返回后刷新
		if (requestCode == REQUEST_PERSONAL && resultCode == PersonalInfoActivity.RESULT_OK) {
			viewRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myaccount_iv_Item:
			mListener.onMenuItemClick();
			break;
		case R.id.myaccount_brief:	//个人信息
			intent.setClass(getActivity(), PersonalInfoActivity.class);
			// userInfo is null until the first load succeeds, so an early tap passes a null user.
			intent.putExtra("user", userInfo);
			startActivityForResult(intent, REQUEST_PERSONAL);
			break;
		case R.id.myaccount_btn_detail:	//详细资料
			intent.setClass(getActivity(), AccountDetailActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		case R.id.myaccount_btn_change_password:	//修改密码
			intent.setClass(getActivity(), CorrectPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.myaccount_btn_privacy_setting:	//隐私设置
			intent.setClass(getActivity(), PrivacySettingActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		case R.id.myaccount_btn_logout:	//退出登录
			// Clears the stored login first, then lets the host react to the logout.
			LoginRepository.clearUser(getActivity());
			mListener.onLogoutResult();
			break;
		}
	}
}
