/*
 * Shows one followed user's profile and lets the signed-in user follow or unfollow them. onCreate
 * reads the userid, friendid and isfriend extras, then starts separate service calls for the
 * profile, the follow check (only when the flag is false) and the counts. Their callbacks fill the
 * views in whatever order they return. isFriend tracks the current follow state and isFriendold
 * the first known state, and leaving through the back or title view sets RESULT_CHANGE only when
 * the two differ. The profile row opens a detail screen whose returned remark is appended to the
 * shown nickname.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.User;
import com.pelredex.service.FriendlyService;
import com.pelredex.service.HelpService;
import com.pelredex.service.MyImageLoader;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;

public class MyAttentionDetailActivity extends Activity implements
		View.OnClickListener {

	private String userid = "";
	private String friendid = "";
	private TextView tvTitle = null;
	private ImageView ivPhoto = null;
	private TextView tvAddAttention = null;
	private TextView tvNickname = null;
	private TextView tvSigntxt = null;
	private TextView tvAttentionNum = null;
	private TextView tvHelpNum = null;
	private TextView tvShareNum = null;
	/**
	 * Follow count reported by getCount, then adjusted by one on each successful follow or
	 * unfollow so the shown number changes without a reload.
	 */
	private int friendCount = 0;

	private RelativeLayout rlDetail = null;
	private RelativeLayout rlHelp = null;
	private RelativeLayout rlShare = null;

	private boolean isFriend = false;
	/**
	 * Follow state as first known, from the extra or from getFriendCount; compared with isFriend
	 * on exit, so a follow followed by an unfollow reports no change.
	 */
	private boolean isFriendold = false;

	/**
	 * Display name without the remark: the profile nickname, or the mobile number when the
	 * nickname is null or the text "null"; kept bare so the remark can be appended again.
	 */
	private String nickname = null;

	private User userInfo = null;
	/**
	 * Remark from getCount or from the detail screen's result; it is the only source of the
	 * bracketed suffix on the nickname.
	 */
	private String remark = null;
	private MyImageLoader imageLoader = null;

	static final String EXTRA_FRIENDID = "friendid";
	static final String EXTRA_ISFRIEND = "isfriend";

	static final int REQUEST_USERINFO = 51;

	static final int RESULT_CHANGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_attention_detail);
		userid = this.getIntent().getStringExtra("userid");
		friendid = this.getIntent().getStringExtra(EXTRA_FRIENDID);

		isFriend = this.getIntent().getBooleanExtra(EXTRA_ISFRIEND, false);
		isFriendold = isFriend;
		tvTitle = (TextView) findViewById(R.id.myattention_tv_title);
		ivPhoto = (ImageView) findViewById(R.id.myattention_iv_photo);
		tvAddAttention = (TextView) findViewById(R.id.myattention_tv_addAttention);
		tvNickname = (TextView) findViewById(R.id.myattention_tv_nickname);
		tvSigntxt = (TextView) findViewById(R.id.myattention_tv_signtxt);
		tvAttentionNum = (TextView) findViewById(R.id.myattention_tv_attentNum);
		tvHelpNum = (TextView) findViewById(R.id.myAttention_tv_helpCount);
		tvShareNum = (TextView) findViewById(R.id.myAttention_tv_shareCount);

		imageLoader = new MyImageLoader(this);

		getUserInfoByUserid();

		// 设置添加关注是否显示
		if (!userid.equals(friendid)) {
			// When the extra already says the two are friends, no server check is made and the
			// cancel style is shown at once.
			if (isFriend) {
				setFriendly();
			} else {
				getFriendCount();
			}
		} else {
			// For the user's own profile the title is hidden and isFriend is cleared.
			tvTitle.setVisibility(View.INVISIBLE);
			isFriend = false;
		}

		getCount();

		tvAddAttention.setOnClickListener(this);
		findViewById(R.id.myattention_iv_back).setOnClickListener(this);
		findViewById(R.id.myattention_tv_title).setOnClickListener(this);

		rlDetail = (RelativeLayout) findViewById(R.id.myAttention_rl_detail);
		rlHelp = (RelativeLayout) findViewById(R.id.myAttention_rl_help);
		rlShare = (RelativeLayout) findViewById(R.id.myAttention_rl_share);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the title and turns the button into its cancel-follow style; callers set isFriend
	 * themselves.
	 */
	private void setFriendly() {
		tvTitle.setVisibility(View.VISIBLE);
		tvAddAttention.setVisibility(View.VISIBLE);
		tvAddAttention.setText(this.getResources().getString(
				R.string.myattention_cancel_attention));
		tvAddAttention.setBackgroundColor(this.getResources().getColor(
				R.color.btncancelBac));
		tvAddAttention.setTextColor(this.getResources().getColor(
				R.color.btncancelTxt));
	}

	/**
	 * Hides the title and shows the button in add-follow style with white text.
	 */
	private void setUnFriendly() {
		tvTitle.setVisibility(View.INVISIBLE);
		tvAddAttention.setVisibility(View.VISIBLE);
		tvAddAttention.setText(this.getResources().getString(
				R.string.myattention_add_attention));
		tvAddAttention.setBackgroundColor(this.getResources().getColor(
				R.color.btnAddBac));
		tvAddAttention.setTextColor(Color.WHITE);
	}

	/**
	 * 根据用户id获取我的关注数
	 * 
	 */
	private void getFriendCount() {
		FriendlyService.getFriendCountByUserid(userid, friendid,
				new FriendlyService.GetFriendCountSuccessCallback() {

					@Override
					public void onSuccess(int number) {
						// Any positive number is read as already following: 1 gives isFriend true
						// and the cancel style, 0 gives the add style.
						if (number > 0) {
							isFriend = true;
							setFriendly();
						} else {
							isFriend = false;
							setUnFriendly();
						}
						// 将是否好友读出来放到isFriendold变量中
						isFriendold = isFriend;
					}
				}, new FriendlyService.GetFriendCountFailCallback() {

					@Override
					public void onFail(String error) {
						Toast.makeText(MyAttentionDetailActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getCount() {
		HelpService.getCountByUserid(userid, friendid,
				new HelpService.GetCountSuccessCallback() {

					@Override
					public void onSuccess(int shareCount, int friendCount,
							int helpCount, String remark) {
						// A negative count leaves that view as the layout set it.
						if (helpCount >= 0) {
							tvHelpNum.setText(helpCount + "");
							tvHelpNum.setVisibility(View.VISIBLE);
						}
						if (shareCount >= 0) {
							tvShareNum.setText(shareCount + "");
							tvShareNum.setVisibility(View.VISIBLE);
						}

						MyAttentionDetailActivity.this.friendCount = friendCount;
						tvAttentionNum.setText(friendCount + "");
						MyAttentionDetailActivity.this.remark = remark;
						// The profile and count requests race, and whichever finishes second
						// appends the remark. A set userInfo means the profile already showed the
						// bare name, so it is rewritten here, e.g. Tom becomes Tom(work).
						if (userInfo != null && remark != null
								&& !remark.trim().isEmpty()) {
							tvNickname.setText(nickname + "("
									+ remark + ")");
						}
					}
				}, new HelpService.GetCountFailCallback() {

					@Override
					public void onFail(String error) {
						Toast.makeText(MyAttentionDetailActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getUserInfoByUserid() {
		// The progress dialog covers only the profile request and is dismissed in both of its
		// callbacks.
		final ProgressDialog pd = ProgressDialog.show(this, this.getResources()
				.getString(R.string.connecting), this.getResources().getString(
				R.string.connecting_to_server));
		// 发消息
		UserInfoService.getUserInfo(friendid,
				new UserInfoService.GetSuccessCallback() {
					@Override
					public void onSuccess(User curruser) {
						userInfo = curruser;
						pd.dismiss();
						nickname = curruser.getNickname();
						// A nickname stored as the text "null" counts as missing, and the mobile
						// number is shown instead.
						if (nickname == null || nickname.equals("null")) {
							nickname = userInfo.getMobile();
						} 
						String nick = nickname;
						// If getCount returned first, its remark is appended here, because its own
						// callback skipped the nickname while userInfo was still null.
						if (remark != null
								&& !remark.trim().isEmpty()) {
							nick += "(" + remark + ")";
						}
						tvNickname.setText(nick);
						String signTxt = curruser.getSigntxt();
						// A signature of "null" or only whitespace is replaced by a fixed default
						// text.
						if (!signTxt.equals("null")
								&& !signTxt.trim().isEmpty()) {
							signTxt = "签名：" + curruser.getSigntxt();
						} else {
							signTxt = "签名：用户较懒，暂未设置签名";
						}
						tvSigntxt.setText(signTxt);

						// The three rows become clickable only after the profile has loaded, so
						// the detail screen, and the onActivityResult code that reads userInfo,
						// never run before userInfo is set.
						rlDetail.setOnClickListener(MyAttentionDetailActivity.this);
						rlHelp.setOnClickListener(MyAttentionDetailActivity.this);
						rlShare.setOnClickListener(MyAttentionDetailActivity.this);
						// The picture path is appended to Config.url to form the image address.
						imageLoader.disPlayImage(Config.url
								+ curruser.getPicture(), ivPhoto);
					}

				}, new UserInfoService.GetFailCallback() {

					@Override
					public void onFail(String error) {
						pd.dismiss();
						Toast.makeText(MyAttentionDetailActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void addFriend() {
		FriendlyService.addFriendly(userid, friendid,
				new FriendlyService.AddFriendlySuccessCallback() {

					@Override
					public void onSuccess() {
						isFriend = true;
						setFriendly();
						// isFriendold is left untouched, so the exit check sees this change.
						friendCount = friendCount + 1;
						MyAttentionDetailActivity.this.tvAttentionNum
								.setText(friendCount + "");
					}
				}, new FriendlyService.AddFriendlyFailCallback() {

					@Override
					public void onFail(String error) {
						Toast.makeText(MyAttentionDetailActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void removeFriend() {
		FriendlyService.removeFriendly(userid, friendid,
				new FriendlyService.RemoveFriendlySuccessCallback() {

					@Override
					public void onSuccess() {
						isFriend = false;
						setUnFriendly();
						friendCount = friendCount - 1;
						MyAttentionDetailActivity.this.tvAttentionNum
								.setText(friendCount + "");
					}
				}, new FriendlyService.RemoveFriendlyFailCallback() {

					@Override
					public void onFail(String error) {
						Toast.makeText(MyAttentionDetailActivity.this, error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myattention_iv_back:
		case R.id.myattention_tv_title:
			// RESULT_CHANGE is set only when the follow state differs from the first known one, so
			// the caller can skip a reload otherwise.
			if (isFriendold != isFriend) {
				this.setResult(RESULT_CHANGE);
			}
			finish();
			break;
		case R.id.myattention_tv_addAttention:
			// The button toggles between unfollow and follow; the UI flips only in the success
			// callbacks, so a failed request leaves it as it was.
			if (isFriend) {
				removeFriend();
			} else {
				addFriend();
			}
			break;
		case R.id.myAttention_rl_detail:
			intent.setClass(this, UserInfoDetailActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra(EXTRA_FRIENDID, friendid);
			// The remark is passed only when non-empty, and isfriend carries the current state,
			// not the initial one.
			if (remark != null && !remark.isEmpty()) {
				intent.putExtra("remark", remark);
			}
			intent.putExtra(EXTRA_ISFRIEND, isFriend);
			startActivityForResult(intent, REQUEST_USERINFO);
			break;
		case R.id.myAttention_rl_help:
			intent.setClass(MyAttentionDetailActivity.this,
					UserHelpActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("friendid", friendid);
			intent.putExtra("isfriend", true);
			intent.putExtra("reference", MyPublishHelpListFragment.REFER_ATTENTION);
			startActivity(intent);
			break;
		case R.id.myAttention_rl_share:
			intent.setClass(MyAttentionDetailActivity.this,
					UserShareActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("friendid", friendid);
			intent.putExtra("isfriend", true);
			intent.putExtra("reference", MyPublishShareListFragment.REFER_ATTENTION);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case REQUEST_USERINFO:
			switch (resultCode) {
			case RESULT_OK:
				// RESULT_OK without data returns early and skips super. Otherwise the nickname is
				// rebuilt from userInfo with the returned remark, and a null or blank remark shows
				// the bare name.
				if (intent != null) {
					remark = intent.getStringExtra("remark");
					nickname = userInfo.getNickname();
					if (nickname == null || nickname.equals("null")) {
						nickname = userInfo.getMobile();
					} 
					String nick = nickname;
					if (remark != null
							&& !remark.trim().isEmpty()) {
						nick += "(" + remark + ")";
					}
					tvNickname.setText(nick);

				} else {
					return;
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

}
