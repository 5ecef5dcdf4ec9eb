/*
 * Shows one share in detail, either from a Share passed in the intent or, when none is passed, by
 * fetching it by share ID and then building the same screen inside the success callback. Both
 * paths fill the counts and title, add a content fragment and a comment fragment, and load the
 * author's nickname and photo. Collect, like and comment outcomes change the local share counts
 * and set isChanged. Leaving by the back control or the back key calls returnResult, which sends
 * the updated share back, while a successful delete finishes with RESULT_DELETE_SUC and the share
 * ID. The share field stays null until a fetched share arrives, so the click handlers that need it
 * check for null first.
 */
package com.pelredex.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.SendShare;
import com.pelredex.entity.Share;
import com.pelredex.entity.User;
import com.pelredex.service.CollectService;
import com.pelredex.service.LikeService;
import com.pelredex.service.MyImageLoader;
import com.pelredex.service.ShareService;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;
import com.pelredex.utils.DateUtils;

// 分享详细界面
public class MyShareDetailActivity extends FragmentActivity implements
		View.OnClickListener, CommentShowFragment.onAddCommentListener {
	private Share share = null; // 要显示详细信息的对象
	/**
	 * Starts as an empty string, but onCreate overwrites it with the intent extra, which is null
	 * if the caller did not supply "userid".
	 */
	private String userid = ""; // 用户ID
	/**
	 * Set from the intent and, on the fetch path, reset from the reply; the collect and like calls
	 * send this field rather than share.getShareid().
	 */
	private String shareid = null; // 分享ID
	/**
	 * Inflated once in onCreate and wired to this activity's onClick there, so the comment and
	 * delete entries work once the popup is first shown.
	 */
	private View popview = null; // 选择菜单视图
	public static final String EXTRA_SHARE = "share"; // 分享的Key
	public static final String EXTRA_NICKNAME = "nickname"; // 用户昵称 的Key
	public static final String EXTRA_COLLECTED = "collected"; // 是否收藏 的Key
	public static final String EXTRA_LIKED = "liked"; // 是否赞 的Key
	public static final String EXTRA_SHAREID = "shareid"; // 分享ID的Key
	private User userInfo = null; // 分享作者的信息
	/**
	 * Decides in returnResult whether the caller gets RESULT_CHANGE with data or plain
	 * RESULT_CANCEL.
	 */
	private boolean isChanged = false; // 是否有修改，用于判断是否用返回值
	public static final int RESULT_CANCEL = 0; // 结果码 取消
	public static final int REQUEST_COMMENT = 1; // 请求码 发表评论回来的
	public static final int RESULT_CHANGE = 2; // 结果码 有改变
	public static final int RESULT_DELETE_SUC = 3; // 结果码 删除成功
	/**
	 * Created lazily on the first tap of the top-right icon; the comment and delete cases dismiss
	 * it, which relies on those views only being reachable inside the shown popup.
	 */
	private PopupWindow mPopupWin = null; // 分享的具体操作菜单
	private ImageView ivContentPhoto = null; // 分享作者的头像
	private ImageView ivTitleRight = null; // 右上角的图标
	private TextView tvContentNickname = null; // 分享的作者昵称
	private TextView tvContentDate = null; // 分享的发表日期
	private TextView tvCollectCount = null; // 收藏数量
	private TextView tvCommentNum = null; // 评论数量
	private TextView tvLikeCount = null; // 点赞数量
	private TextView tvDelete = null; // 删除按钮
	private TextView tvComment = null; // 评论按钮
	private TextView tvTitle = null; // 分享标题
	private ImageView ivLike = null; // 点赞按钮
	private ImageView ivCollect = null; // 收藏按钮
	private boolean isLiked = false; // 是否点赞
	private boolean isCollected = false; // 是否收藏
	private MyImageLoader imageLoader = null; // 用来填充图片的工具

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share_detail);
		// The literal keys "share" and "shareid" match EXTRA_SHARE and EXTRA_SHAREID.
		share = (Share) getIntent().getSerializableExtra("share"); // 获得分享对象
		shareid = getIntent().getStringExtra("shareid"); // 获得分享ID
		userid = getIntent().getStringExtra("userid"); // 获得用户ID
		imageLoader = new MyImageLoader(this); // 实例化工具类
		((ScrollView)findViewById(R.id.shareDetail_sv_content)).smoothScrollTo(0, 0); // 滚动视图回到顶部
		ivContentPhoto = (ImageView) findViewById(R.id.userInfo_user_photo); // 获得分享作者头像
		// 初始化布局控件
		tvContentNickname = (TextView) findViewById(R.id.userInfo_tv_nickname);
		tvContentDate = (TextView) findViewById(R.id.userInfo_tv_date);
		tvCollectCount = (TextView) findViewById(R.id.userInfo_tv_collectCount);
		ivCollect = (ImageView) findViewById(R.id.userInfo_iv_collect);
		tvCommentNum = ((TextView) findViewById(R.id.shareDetail_tv_commentCount_txt));
		ivLike = (ImageView) findViewById(R.id.userInfo_iv_like);
		tvLikeCount = (TextView) findViewById(R.id.userInfo_tv_likeCount);
		ivTitleRight = (ImageView) findViewById(R.id.shareDetail_Item_right);
		tvTitle = (TextView) findViewById(R.id.shareDetail_tv_title);
		// When the share is fetched by ID, this does nothing here and runs again inside onSuccess,
		// once the author is known.
		getUserInfo();
		//返回键
		findViewById(R.id.shareDetail_Item_Left).setOnClickListener(this);
		//设置事件,右上角图标
		findViewById(R.id.shareDetail_Item_right).setOnClickListener(this);
		popview = LayoutInflater.from(this).inflate(
				R.layout.layout_popupwindow, null);
		tvComment = (TextView) popview.findViewById(R.id.popup_tv_comment);
		tvDelete = (TextView) popview.findViewById(R.id.popup_tv_delete);
		// 添加监听
		ivCollect.setOnClickListener(this);
		ivLike.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		// The fetch path reads liked and collected state from the server; a passed-in share comes
		// with it under the same keys that returnResult sends back.
		if (share != null) {
			// Missing extras default to false, so the icons start in the "not collected" and "not
			// liked" state.
			isCollected = getIntent().getBooleanExtra(EXTRA_COLLECTED, false);
			isLiked = getIntent().getBooleanExtra(EXTRA_LIKED, false);
			ivCollect.setImageResource(isCollected ? R.drawable.starcollect : R.drawable.collecticon);
			ivLike.setImageResource(isLiked ? R.drawable.thumblike : R.drawable.thumb);
			// 设置相关内容
			tvContentDate.setText(DateUtils.formatDate(share.getCreatetime()));
			// Appending "" turns the count into text for setText.
			tvCollectCount.setText(share.getCollectnum() + "");
			tvCommentNum.setText(share.getCommentnum() + "");
			tvLikeCount.setText(share.getLikenum() + "");
			tvTitle.setText(share.getTitle());
			// 实例化ContentShowFragment
			Bundle bundle = new Bundle();
			bundle.putString("content", share.getContent());
			bundle.putString("pictures", share.getPictures());
			// The content fragment is added, while getCommentFragment uses replace, so only the
			// comment slot tolerates a second call.
			Fragment contentFragment = ContentShowFragment.newInstance(bundle);
			FragmentManager fragmanager = getSupportFragmentManager();
			fragmanager.beginTransaction()
					.add(R.id.contentShow_ll_content, contentFragment)
					.commit();
			// 实例化CommentShowFragment
			getCommentFragment();
		} else {
			// 动态获取分享数据
			if (shareid != null) {

				// The reply's isLiked and isCollected flags below set this screen's toggle state
				// on the fetch path.
				ShareService.getContentById(userid, shareid,
						new ShareService.GetShareSuccessCallback() {// 查找成功

							@Override
							public void onSuccess(SendShare sendShare) {
								// Once this is assigned, the null guards in onClick, getUserInfo
								// and the photo handler pass.
								share = new Share(sendShare.getShareid(),
										sendShare.getShareuserid(), sendShare
												.getTitle(), sendShare
												.getContent(), sendShare
												.getPictures(), sendShare
												.getCommentnum(), sendShare
												.getLikenum(), sendShare
												.getCreatetime(), sendShare
												.getUpdatetime(), sendShare
												.isIsdel(), sendShare
												.getCollectnum());
								Fragment contentFragment = null;
								// 设置相关内容
								tvContentDate.setText(DateUtils
										.formatDate(sendShare.getCreatetime()));
								tvCollectCount.setText(sendShare
										.getCollectnum() + "");
								tvCommentNum.setText(sendShare.getCommentnum()
										+ "");
								tvLikeCount.setText(sendShare.getLikenum() + "");
								tvTitle.setText(sendShare.getTitle());
								shareid = sendShare.getShareid();
								//判断是否赞和收藏过
								if (sendShare.isLiked()) {
									// The flags start false, so only the true cases need
									// assigning.
									ivLike.setImageResource(R.drawable.thumblike);
									isLiked = true;
								} else
									ivLike.setImageResource(R.drawable.thumb);
								if (sendShare.isCollected()) {
									ivCollect
											.setImageResource(R.drawable.starcollect);
									isCollected = true;
								} else
									ivCollect
											.setImageResource(R.drawable.collecticon);
								// 获取用户信息
								getUserInfo();
								// 实例化CommentShowFragment
								getCommentFragment();
								// 设置FragmentContent的内容
								Bundle bundle = new Bundle();
								bundle.putString("content",
										sendShare.getContent());
								bundle.putString("pictures",
										sendShare.getPictures());
								contentFragment = ContentShowFragment
										.newInstance(bundle);
								FragmentManager fragmanager = getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmanager
										.beginTransaction();
								fragmentTransaction.add(
										R.id.contentShow_ll_content,
										contentFragment).commit();
								
							}
							
						}, new ShareService.GetShareFailCallback() {// 查找失败
							@Override
							public void onFail(String msg) {
								Toast.makeText(MyShareDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								
							}
						});

			}
			// Registered only on the fetch path; when a share is passed in, the author photo has
			// no click handler.
			ivContentPhoto.setOnClickListener(new View.OnClickListener() {// 跳转到对方的详细
						@Override
						public void onClick(View v) {
							// Taps before the fetched share arrives, or with no user ID, do
							// nothing.
							if (userid != null && !userid.isEmpty()
									&& share!=null && !share.getShareuserid().isEmpty()) {
								Intent intent = new Intent(
										MyShareDetailActivity.this,
										MyAttentionDetailActivity.class);
								intent.putExtra("userid", userid);
								intent.putExtra("friendid",
										share.getShareuserid());
								startActivity(intent);
							}
						}
					});

		}

	}

	// 获取用户信息 分享作者的
	private void getUserInfo() {
		if (share == null) {
			return;
		}
		UserInfoService.getUserInfo(share.getShareuserid(), new UserInfoService.GetSuccessCallback() {

			@Override
			public void onSuccess(User user) {
				// 保存用户的信息
				userInfo = user;
				// 设置用户昵称
				String nickName = user.getNickname();
				// Falls back to the user ID when the nickname is missing or is the text "null", so
				// the label is never left as "null".
				if (nickName == null || nickName.equals("null")) {
					nickName = user.getUserid();
				}
				tvContentNickname.setText(nickName);
				// 设置图片
				imageLoader.disPlayRoundImage(Config.url + user.getPicture(),
						ivContentPhoto);
			}
		}, new UserInfoService.GetFailCallback() {

			@Override
			public void onFail(String msg) {
				Toast.makeText(MyShareDetailActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 获取评论的Fragment
	private void getCommentFragment() {
		// Needs share to be non-null; both callers reach it only after share is set.
		Bundle bundle = new Bundle();
		// Both "userid" and "contentuserid" receive the author's ID, not the viewer's userid
		// field.
		bundle.putString("userid", share.getShareuserid());
		bundle.putString("parentid", share.getShareid());
		bundle.putString("contentuserid", share.getShareuserid());
		Fragment fragmentComment = CommentShowFragment.newInstance(bundle);
		FragmentManager fragmenmanager = getSupportFragmentManager();
		fragmenmanager.beginTransaction()
				.replace(R.id.contentShow_ll_comment, fragmentComment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Consumes only the action_settings item and leaves every other item to the superclass.
		return id == R.id.action_settings ? true : super
				.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareDetail_Item_Left:
			// The result is set before finish so the caller receives it.
			returnResult();
			finish();
			break;
		case R.id.shareDetail_Item_right:
			if (mPopupWin == null) {
				// The final true makes the popup focusable, so it takes key input and can be
				// closed by the back key.
				mPopupWin = new PopupWindow(popview,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				// A background drawable, here fully transparent, lets the popup close on an
				// outside touch.
				mPopupWin.setBackgroundDrawable(new ColorDrawable(0));
			}
			// 设置位置
			mPopupWin.showAsDropDown(ivTitleRight, 0, 5);
			break;
		case R.id.popup_tv_comment: // 评论
			mPopupWin.dismiss();
			if (share != null) {
				Intent intentComment = new Intent(this, AddCommentActivity.class);
				intentComment.putExtra(AddCommentActivity.EXTRA_PARENTID,
						share.getShareid());
				intentComment.putExtra(AddCommentActivity.EXTRA_TOUSERID, "0");
				intentComment.putExtra("contentuserid", share.getShareuserid());
				intentComment.putExtra(AddCommentActivity.EXTRA_TYPE, 2);
				intentComment.putExtra("userid", userid);
				// The outcome comes back through onActivityResult under REQUEST_COMMENT.
				startActivityForResult(intentComment, REQUEST_COMMENT);
			}
			break;
		case R.id.popup_tv_delete: // 删除分享
			mPopupWin.dismiss();
			if (share != null) {
				// A successful delete finishes with its own result and skips returnResult, so
				// collect or like changes made earlier are not sent back.
				ShareService.deleteShare(share.getShareid(),
						new ShareService.DeleteSuccessCallback() {

							@Override
							public void onSuccess() {
								Toast.makeText(MyShareDetailActivity.this,
										"删除成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("shareid", share.getShareid());
								setResult(RESULT_DELETE_SUC, intent);
								finish();
							}
						}, new ShareService.DeleteFailCallback() {

							@Override
							public void onFail(String msg) {
								Toast.makeText(MyShareDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		case R.id.userInfo_iv_collect: // 收藏
			// A share fetched by ID is null until it has loaded; the callbacks count on it.
			if (share == null) {
				break;
			}
			// The current flag picks the call: collected removes the collect, otherwise adds one;
			// icon, count and flag change only in the success callback.
			if (isCollected) {// 已经收藏过了
				CollectService.delCollect(userid, shareid, 2,
						new CollectService.CollectSuccessCallback() {

							@Override
							public void onSuceess() {
								ivCollect.setImageResource(R.drawable.collecticon);
								// With a collect count of 5, removing gives 4 and shows "4";
								// adding in the other branch would give 6.
								share.setCollectnum(share.getCollectnum() - 1);
								tvCollectCount.setText(share.getCollectnum()
										+ "");
								tvCommentNum.setText(share.getCommentnum()
										+ "");
								isCollected = false;
								// Marks the share changed so returnResult sends it back.
								isChanged = true;
							}
						}, new CollectService.CollectFailCallback() {

							@Override
							public void onFail(String msg) {
								Toast.makeText(MyShareDetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						});
			} else { // 没有收藏
				CollectService.addCollect(userid, shareid, 2,
						new CollectService.CollectSuccessCallback() {

							@Override
							public void onSuceess() {
								ivCollect.setImageResource(R.drawable.starcollect);
								share.setCollectnum(share.getCollectnum() + 1);
								tvCollectCount.setText(share.getCollectnum()
										+ "");
								tvCommentNum.setText(share.getCommentnum()
										+ "");
								isCollected = true;
								isChanged = true;
							}
						}, new CollectService.CollectFailCallback() {

							@Override
							public void onFail(String msg) {
								Toast.makeText(MyShareDetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		case R.id.userInfo_iv_like: // 点赞
			if (share == null) {
				break;
			}
			// The same call is made for liking and unliking; the success callback flips the local
			// state from isLiked, for example 3 likes and not liked becomes 4 and liked.
			LikeService.updateLike(userid, shareid, 2,
					new LikeService.UpdateLikeSuccessCallback() {
						@Override
						public void onSuccess() {
							if (isLiked) {
								isLiked = false;
								share.setLikenum(share.getLikenum() - 1);
								tvLikeCount.setText(share.getLikenum() + "");
								ivLike.setImageResource(R.drawable.thumb);
								isChanged = true;
							} else {
								isLiked = true;
								share.setLikenum(share.getLikenum() + 1);
								tvLikeCount.setText(share.getLikenum() + "");
								ivLike.setImageResource(R.drawable.thumblike);
								isChanged = true;
							}
						}
					}, new LikeService.UpdateLikeFailCallbcak() {

						@Override
						public void onFail(String msg) {
							Toast.makeText(MyShareDetailActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});// 修改点赞
			break;

		default:
			break;
		}
	}

	// 设置返回给上一个Activity的结果
	private void returnResult() {
		// isChanged is set by collect, like and comments, made here or in the comment list.
		if (isChanged) {
			Intent intent = new Intent();
			// The share, with any updated counts, goes back under EXTRA_SHARE together with the
			// two flags.
			intent.putExtra(EXTRA_SHARE, share);
			intent.putExtra(EXTRA_COLLECTED, isCollected);
			// 用户信息可能获取失败
			intent.putExtra(EXTRA_NICKNAME, userInfo != null ? userInfo.getNickname() : null);
			intent.putExtra(EXTRA_LIKED, isLiked);
			setResult(RESULT_CHANGE, intent);
		} else {
			setResult(RESULT_CANCEL);
		}
	}

	@Override
	public void onBackPressed() {
		// 点击返回键时，设置返回结果
		returnResult();
		// returnResult must run before super, because the superclass finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COMMENT:
			if (resultCode == AddCommentActivity.RESULT_SUCESS) {
				// The share is non-null here because the comment screen is started only when share
				// is set.
				share.setCommentnum(share.getCommentnum() + 1);
				tvCommentNum.setText(share.getCommentnum() + "");
				CommentShowFragment fragment = (CommentShowFragment) getSupportFragmentManager()
						.findFragmentById(R.id.contentShow_ll_comment);
				// Reloads the comment list so the new comment appears.
				fragment.refush();
				isChanged = true;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts a comment added inside CommentShowFragment and, like onActivityResult, marks the
	 * share changed.
	 */
	@Override
	public void onNewComment() {
		// 监听评论的添加，得到回调值
		share.setCommentnum(share.getCommentnum() + 1);
		// Keeps the shown count in step with the incremented share count.
		tvCommentNum.setText(share.getCommentnum() + "");
		isChanged = true;
	}

	/**
	 * Empty body: this callback does nothing on this screen.
	 */
	@Override
	public void onLogin() {

	}

}
