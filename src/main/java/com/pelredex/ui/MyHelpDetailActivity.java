/*
 * Shows the current user's own help post fetched by id, with author info, counts and comments, and
 * adds a popup menu to comment on it or delete it. The fetched SendHelp is copied into a Help,
 * which the counters update and which is returned to the caller. Collect, like and comment
 * successes adjust the counts and set isChanged. Going back then returns RESULT_CHANGE with the
 * post, the collected flag and the author nickname, or RESULT_CANCEL otherwise. A successful
 * delete instead returns RESULT_DELETE_SUC with the post id and closes the screen. No guest checks
 * are made here.
 */
package com.pelredex.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.Help;
import com.pelredex.entity.SendHelp;
import com.pelredex.entity.User;
import com.pelredex.service.CollectService;
import com.pelredex.service.HelpService;
import com.pelredex.service.LikeService;
import com.pelredex.service.MyImageLoader;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;
import com.pelredex.utils.DateUtils;

// 我的求助详细界面，按ID获取，菜单可评论、删除
public class MyHelpDetailActivity extends FragmentActivity implements
		View.OnClickListener, CommentShowFragment.onAddCommentListener {
	public static final String EXTRA_HELP = "help"; // 求助的Key
	public static final String EXTRA_NICKNAME = "nickname"; // 用户昵称的Key
	public static final String EXTRA_COLLECTED = "collected"; // 是否收藏的Key
	public static final String EXTRA_HELPID = "helpid"; // 求助ID的Key
	public static final int RESULT_CANCEL = 0; // 结果码 取消
	public static final int REQUEST_COMMENT = 1; // 请求码 发表评论回来的
	public static final int RESULT_CHANGE = 2; // 结果码 有改变
	public static final int RESULT_DELETE_SUC = 3; // 结果码 删除成功
	private static final int TYPE_HELP = 1; // 求助的类型码

	private Help help = null; // 加载后的求助
	private String userid = ""; // 用户ID
	private String helpid = null; // 求助ID
	private User userInfo = null; // 作者信息
	/**
	 * Set by any successful collect, like or comment; chooses the result returnResult sets.
	 */
	private boolean isChanged = false;
	private boolean isLiked = false; // 求助无点赞状态，初始未赞
	private boolean isCollected = false;
	private PopupWindow mPopupWin = null; // 评论/删除菜单
	/**
	 * Inflated once in onCreate so its click listeners are wired before any popup exists.
	 */
	private View popview = null;
	private ImageView ivContentPhoto = null;
	private ImageView ivTitleRight = null;
	private ImageView ivLike = null;
	private ImageView ivCollect = null;
	private TextView tvContentNickname = null;
	private TextView tvContentDate = null;
	private TextView tvCollectCount = null;
	private TextView tvCommentNum = null;
	private TextView tvLikeCount = null;
	private TextView tvTitle = null;
	private MyImageLoader imageLoader = null;
	private CommentShowFragment fragmentComment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share_detail);
		helpid = getIntent().getStringExtra(EXTRA_HELPID);
		// userid is the viewer's id from the caller; collect, like, comment and the author page
		// use it, while the comment list gets the author id.
		userid = getIntent().getStringExtra("userid");
		imageLoader = new MyImageLoader(this);
		((ScrollView) findViewById(R.id.shareDetail_sv_content)).smoothScrollTo(0, 0);
		ivContentPhoto = (ImageView) findViewById(R.id.userInfo_user_photo);
		ivCollect = (ImageView) findViewById(R.id.userInfo_iv_collect);
		ivLike = (ImageView) findViewById(R.id.userInfo_iv_like);
		ivTitleRight = (ImageView) findViewById(R.id.shareDetail_Item_right);
		tvContentNickname = (TextView) findViewById(R.id.userInfo_tv_nickname);
		tvContentDate = (TextView) findViewById(R.id.userInfo_tv_date);
		tvCollectCount = (TextView) findViewById(R.id.userInfo_tv_collectCount);
		tvCommentNum = (TextView) findViewById(R.id.shareDetail_tv_commentCount_txt);
		tvLikeCount = (TextView) findViewById(R.id.userInfo_tv_likeCount);
		tvTitle = (TextView) findViewById(R.id.shareDetail_tv_title);
		// 菜单视图，PopupWindow在第一次点击时创建
		popview = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
		popview.findViewById(R.id.popup_tv_comment).setOnClickListener(this);
		popview.findViewById(R.id.popup_tv_delete).setOnClickListener(this);
		ivTitleRight.setOnClickListener(this);
		ivContentPhoto.setOnClickListener(this);
		ivCollect.setOnClickListener(this);
		ivLike.setOnClickListener(this);
		findViewById(R.id.shareDetail_Item_Left).setOnClickListener(this);
		// 按ID获取求助（类型1），回调在主线程
		HelpService.getContentById(userid, helpid, new HelpService.GetHelpSuccessCallback() {

			@Override
			public void onSuccess(SendHelp sendHelp) {
				// The collected flag is not part of the Help; it is kept in isCollected below and
				// returned separately.
				help = new Help(sendHelp.getHelpid(), sendHelp.getHelpuserid(), sendHelp.getTitle(),
						sendHelp.getContent(), sendHelp.getPictures(), sendHelp.getCommentnum(),
						sendHelp.getLikenum(), sendHelp.getCreatetime(), sendHelp.getUpdatetime(),
						sendHelp.getIsdel(), sendHelp.getCollectnum());
				helpid = help.getHelpid();
				tvContentDate.setText(DateUtils.formatDate(help.getCreatetime()));
				tvTitle.setText(help.getTitle());
				showCounts();
				isCollected = sendHelp.isCollected();
				ivCollect.setImageResource(isCollected ? R.drawable.starcollect : R.drawable.collecticon);
				getUserInfo();
				// 评论列表，userid与contentuserid均为作者
				Bundle args = new Bundle();
				args.putString("userid", help.getHelpuserid());
				args.putString("parentid", helpid);
				args.putString("contentuserid", help.getHelpuserid());
				fragmentComment = (CommentShowFragment) CommentShowFragment.newInstance(args);
				// 内容与图片
				Bundle bundle = new Bundle();
				bundle.putString("content", help.getContent());
				bundle.putString("pictures", help.getPictures());
				// The content fragment is added and the comment fragment replaces whatever is in
				// its container, in one commit.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.contentShow_ll_content, ContentShowFragment.newInstance(bundle))
						.replace(R.id.contentShow_ll_comment, fragmentComment).commit();
			}
		}, new HelpService.GetHelpFailCallback() {

			@Override
			public void onFail(String msg) {
				toast(msg);
			}
		});
	}

	// 显示收藏、评论、点赞数
	private void showCounts() {
		// This layout has a single like counter, so each count is shown once.
		tvCollectCount.setText(help.getCollectnum() + "");
		tvCommentNum.setText(help.getCommentnum() + "");
		tvLikeCount.setText(help.getLikenum() + "");
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 获取求助作者信息，求助加载后才知道作者
	private void getUserInfo() {
		UserInfoService.getUserInfo(help.getHelpuserid(), new UserInfoService.GetSuccessCallback() {

			@Override
			public void onSuccess(User user) {
				// Kept so returnResult can pass the author's nickname back.
				userInfo = user;
				String nickName = user.getNickname();
				// A null or literal "null" nickname shows the user id instead; blank names are
				// shown as they are.
				if (nickName == null || nickName.equals("null")) {
					nickName = user.getUserid();
				}
				tvContentNickname.setText(nickName);
				imageLoader.disPlayRoundImage(Config.url + user.getPicture(), ivContentPhoto);
			}
		}, new UserInfoService.GetFailCallback() {

			@Override
			public void onFail(String msg) {
				toast(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareDetail_Item_Left:
			returnResult();
			finish();
			break;
		case R.id.shareDetail_Item_right: // 弹出菜单
			if (mPopupWin == null) {
				// Created on first use with focus enabled and a transparent background, then
				// reused for later taps.
				mPopupWin = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, true);
				mPopupWin.setBackgroundDrawable(new ColorDrawable(0));
			}
			// Drops down under the title icon, 5 pixels lower.
			mPopupWin.showAsDropDown(ivTitleRight, 0, 5);
			break;
		case R.id.userInfo_user_photo: // 作者主页
			// Opens the author's page only once the post is loaded and a viewer id exists.
			if (help != null && userid != null && !userid.isEmpty()) {
				Intent intent = new Intent(this, MyAttentionDetailActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("friendid", help.getHelpuserid());
				startActivity(intent);
			}
			break;
		case R.id.popup_tv_comment: // 评论
			// The popup must exist here, since these items are reachable only from it.
			mPopupWin.dismiss();
			if (help != null) {
				Intent intent = new Intent(this, AddCommentActivity.class);
				intent.putExtra(AddCommentActivity.EXTRA_PARENTID, helpid);
				intent.putExtra(AddCommentActivity.EXTRA_TOUSERID, "0");
				intent.putExtra("contentuserid", help.getHelpuserid());
				intent.putExtra(AddCommentActivity.EXTRA_TYPE, TYPE_HELP);
				intent.putExtra("userid", userid);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
			break;
		case R.id.popup_tv_delete: // 删除求助
			mPopupWin.dismiss();
			if (help != null) {
				// Deletes by helpid. Success skips returnResult and sends RESULT_DELETE_SUC with
				// the id before finishing.
				HelpService.deleteHelp(helpid, new HelpService.DeleteSuccessCallback() {

					@Override
					public void onSuccess() {
						toast("删除成功");
						Intent intent = new Intent();
						intent.putExtra(EXTRA_HELPID, helpid);
						setResult(RESULT_DELETE_SUC, intent);
						finish();
					}
				}, new HelpService.DeleteFailCallback() {

					@Override
					public void onFail(String msg) {
						toast(msg);
					}
				});
			}
			break;
		case R.id.userInfo_iv_collect: // 收藏/取消收藏
			if (help == null) { // 求助尚未加载
				break;
			}
			CollectService.CollectSuccessCallback collectOk = new CollectService.CollectSuccessCallback() {

				@Override
				public void onSuceess() {
					// Add and delete share this callback: it flips the local flag and moves the
					// count by one, so 7 becomes 8 after adding. The flag goes back to the caller
					// through EXTRA_COLLECTED.
					isCollected = !isCollected;
					help.setCollectnum(help.getCollectnum() + (isCollected ? 1 : -1));
					ivCollect.setImageResource(isCollected ? R.drawable.starcollect : R.drawable.collecticon);
					showCounts();
					isChanged = true;
				}
			};
			CollectService.CollectFailCallback collectFail = new CollectService.CollectFailCallback() {

				@Override
				public void onFail(String msg) {
					toast(msg);
				}
			};
			// The local flag chooses the call, so it must match the server state read at load
			// time.
			if (isCollected) {
				CollectService.delCollect(userid, helpid, TYPE_HELP, collectOk, collectFail);
			} else {
				CollectService.addCollect(userid, helpid, TYPE_HELP, collectOk, collectFail);
			}
			break;
		case R.id.userInfo_iv_like: // 点赞，服务器端切换
			if (help == null) {
				break;
			}
			LikeService.updateLike(userid, helpid, TYPE_HELP, new LikeService.UpdateLikeSuccessCallback() {

				@Override
				public void onSuccess() {
					// The server toggles the like; the local flag starts unliked and just flips,
					// so the first success shows one more like and the filled thumb, and the next
					// shows one less.
					isLiked = !isLiked;
					help.setLikenum(help.getLikenum() + (isLiked ? 1 : -1));
					ivLike.setImageResource(isLiked ? R.drawable.thumblike : R.drawable.thumb);
					showCounts();
					isChanged = true;
				}
			}, new LikeService.UpdateLikeFailCallbcak() {

				@Override
				public void onFail(String msg) {
					toast(msg);
				}
			});
			break;
		}
	}

	// 设置返回给上一个Activity的结果
	private void returnResult() {
		// With no change only the result code is set, without an intent.
		if (isChanged) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_HELP, help);
			intent.putExtra(EXTRA_COLLECTED, isCollected);
			// The nickname is null if the author lookup has not succeeded.
			intent.putExtra(EXTRA_NICKNAME, userInfo != null ? userInfo.getNickname() : null);
			setResult(RESULT_CHANGE, intent);
		} else {
			setResult(RESULT_CANCEL);
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the caller receives it.
		returnResult();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A comment posted from the menu bumps the count and reloads the comment list; other
		// request codes are ignored.
		if (requestCode == REQUEST_COMMENT && resultCode == AddCommentActivity.RESULT_SUCESS) {
			help.setCommentnum(help.getCommentnum() + 1);
			showCounts();
			fragmentComment.refush();
			isChanged = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewComment() {
		// Called through onAddCommentListener when a comment is added from the comment list; only
		// the count and the change flag are updated.
		help.setCommentnum(help.getCommentnum() + 1);
		showCounts();
		isChanged = true;
	}

	/**
	 * Empty: the comment fragment's login request starts nothing on this screen.
	 */
	@Override
	public void onLogin() {
	}
}
