/*
 * Shows another user's help post fetched by id, with its author, counts and comments, and lets the
 * viewer collect, like and comment. onCreate wires the views and requests the post. Its success
 * callback fills the header, then fetches the author and attaches the content and comment
 * fragments. Collect, like and comment results update the loaded SendHelp and set isChanged, and
 * returnResult uses that flag to choose between RESULT_CHANGE with the post and RESULT_CANCEL. The
 * guest id "iepguest" is sent to the login screen instead of acting, and a successful login
 * replaces userid for later actions and the comment list.
 */
package com.pelredex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.SendHelp;
import com.pelredex.entity.User;
import com.pelredex.service.CollectService;
import com.pelredex.service.HelpService;
import com.pelredex.service.LikeService;
import com.pelredex.service.MyImageLoader;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;
import com.pelredex.utils.DateUtils;

// 他人求助详细界面，按ID获取，可收藏、点赞、评论
public class HelpDetailActivity extends FragmentActivity implements
		View.OnClickListener, CommentShowFragment.onAddCommentListener {

	public static final String EXTRA_HELPID = "helpid"; // 求助ID的Key
	public static final String EXTRA_SENDHELP = "sendhelp"; // 返回求助的Key
	public static final int RESULT_CANCEL = 0; // 结果码 取消
	public static final int RESULT_CHANGE = 2; // 结果码 有改变
	public static final int REQUEST_COMMENT = 1; // 请求码 评论
	public static final int REQUEST_LOGIN = 66; // 请求码 登录
	private static final int TYPE_HELP = 1; // 求助的类型码

	private SendHelp help = null; // 加载后的求助
	private String userid = ""; // 当前用户ID
	private String helpid = null; // 求助ID
	private boolean isLiked = false; // 求助无点赞状态，初始未赞
	private boolean isCollected = false;
	/**
	 * Set by any successful collect, like or comment; decides which result code returnResult
	 * sends.
	 */
	private boolean isChanged = false;
	private ImageView ivContentPhoto = null;
	private ImageView ivLiked = null;
	private ImageView ivCollected = null;
	private TextView tvContentNickname = null;
	private TextView tvContentDate = null;
	private TextView tvCollectCount = null;
	private TextView tvCommentNum = null;
	private TextView tvLikeCount = null;
	private TextView tvLikenum = null;
	private TextView tvTitle = null;
	private MyImageLoader imageLoader = null;
	/**
	 * Null until the post loads, so a login result that arrives earlier only updates userid.
	 */
	private CommentShowFragment fragmentComment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		helpid = getIntent().getStringExtra(EXTRA_HELPID);
		userid = getIntent().getStringExtra("userid");
		((ScrollView) findViewById(R.id.shareDetail_sv_content)).smoothScrollTo(0, 0);
		ivContentPhoto = (ImageView) findViewById(R.id.userInfo_user_photo);
		ivLiked = (ImageView) findViewById(R.id.userInfo_iv_like);
		ivCollected = (ImageView) findViewById(R.id.userInfo_iv_collect);
		tvContentNickname = (TextView) findViewById(R.id.userInfo_tv_nickname);
		tvContentDate = (TextView) findViewById(R.id.userInfo_tv_date);
		tvCollectCount = (TextView) findViewById(R.id.userInfo_tv_collectCount);
		tvCommentNum = (TextView) findViewById(R.id.shareDetail_tv_commentCount_txt);
		tvLikeCount = (TextView) findViewById(R.id.shareDetail_tv_likeCount_txt);
		tvLikenum = (TextView) findViewById(R.id.userInfo_tv_likeCount);
		tvTitle = (TextView) findViewById(R.id.contentShow_tv_title);
		imageLoader = new MyImageLoader(this);
		ivContentPhoto.setOnClickListener(this);
		ivCollected.setOnClickListener(this);
		ivLiked.setOnClickListener(this);
		findViewById(R.id.shareDetail_Item_Left).setOnClickListener(this);
		findViewById(R.id.shareDetail_Item_Comment).setOnClickListener(this);
		// 按ID获取求助（类型1），回调在主线程
		HelpService.getContentById(userid, helpid, new HelpService.GetHelpSuccessCallback() {

			@Override
			public void onSuccess(SendHelp sendHelp) {
				help = sendHelp;
				// helpid is replaced by the id the server returned, and every later call uses it.
				helpid = help.getHelpid();
				tvContentDate.setText(DateUtils.formatDate(help.getCreatetime()));
				tvTitle.setText(help.getTitle());
				showCounts();
				isCollected = help.isCollected();
				ivCollected.setImageResource(isCollected ? R.drawable.starcollect : R.drawable.collecticon);
				// Called only after help is assigned, because it reads the author id from it.
				getUserInfo();
				// 评论列表
				Bundle args = new Bundle();
				args.putString("userid", userid);
				args.putString("parentid", helpid);
				args.putString("contentuserid", help.getHelpuserid());
				fragmentComment = (CommentShowFragment) CommentShowFragment.newInstance(args);
				// 内容与图片
				Bundle bundle = new Bundle();
				bundle.putString("content", help.getContent());
				bundle.putString("pictures", help.getPictures());
				// One transaction adds the content fragment and puts the comment fragment in its
				// container, so both appear together.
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
		// Counts are turned into text by concatenation; the like count is shown in two places.
		tvCollectCount.setText(help.getCollectnum() + "");
		tvCommentNum.setText(help.getCommentnum() + "");
		tvLikeCount.setText(help.getLikenum() + "");
		tvLikenum.setText(help.getLikenum() + "");
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// 获取求助作者信息
	private void getUserInfo() {
		UserInfoService.getUserInfo(help.getHelpuserid(), new UserInfoService.GetSuccessCallback() {

			@Override
			public void onSuccess(User user) {
				tvContentNickname.setText(user.getNickname());
				imageLoader.disPlayRoundImage(Config.url + user.getPicture(), ivContentPhoto);
			}
		}, new UserInfoService.GetFailCallback() {

			@Override
			public void onFail(String msg) {
				toast(msg);
			}
		});
	}

	// 返回结果，总带userid
	private void returnResult() {
		Intent intent = new Intent();
		// userid is always returned, so the caller sees a new id after a login made here.
		intent.putExtra("userid", userid);
		if (isChanged) {
			intent.putExtra(EXTRA_SENDHELP, help);
			setResult(RESULT_CHANGE, intent);
		} else {
			setResult(RESULT_CANCEL, intent);
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before the activity finishes, so it comes first.
		returnResult();
		super.onBackPressed();
	}

	// 登录切换/logintype=1
	private void getLogin() {
		// logintype 1 is sent with the request; the login screen's answer comes back under
		// REQUEST_LOGIN.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("logintype", 1);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareDetail_Item_Left:
			returnResult();
			finish();
			break;
		case R.id.userInfo_user_photo: // 作者主页
			// Needs the loaded post for the author id and a non-empty viewer id; otherwise the tap
			// does nothing.
			if (help != null && userid != null && !userid.isEmpty()) {
				Intent intent = new Intent(this, MyAttentionDetailActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("friendid", help.getHelpuserid());
				startActivity(intent);
			}
			break;
		case R.id.shareDetail_Item_Comment: // 评论
			if (userid.equals("iepguest")) {
				getLogin();
				break;
			}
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
		case R.id.userInfo_iv_collect: // 收藏/取消收藏
			if (userid.equals("iepguest")) {
				getLogin();
				break;
			}
			if (help == null) { // 求助尚未加载
				break;
			}
			CollectService.CollectSuccessCallback collectOk = new CollectService.CollectSuccessCallback() {

				@Override
				public void onSuceess() {
					// One callback serves both add and delete: it flips the local flag and moves
					// the count by one. For example, 4 uncollected becomes 5 collected, and a
					// later delete brings it back to 4.
					isCollected = !isCollected;
					help.setCollected(isCollected);
					help.setCollectnum(help.getCollectnum() + (isCollected ? 1 : -1));
					ivCollected.setImageResource(isCollected ? R.drawable.starcollect : R.drawable.collecticon);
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
			// The current local state picks the call: collected posts are removed from the
			// collection, others are added.
			if (isCollected) {
				CollectService.delCollect(userid, helpid, TYPE_HELP, collectOk, collectFail);
			} else {
				CollectService.addCollect(userid, helpid, TYPE_HELP, collectOk, collectFail);
			}
			break;
		case R.id.userInfo_iv_like: // 点赞，服务器端切换
			if (userid.equals("iepguest")) {
				getLogin();
				break;
			}
			if (help == null) {
				break;
			}
			LikeService.updateLike(userid, helpid, TYPE_HELP, new LikeService.UpdateLikeSuccessCallback() {

				@Override
				public void onSuccess() {
					// The server toggles the like, so the local flag just flips. From the initial
					// unliked state, a first success takes 10 likes to 11 and shows the filled
					// thumb; a second brings it back to 10.
					isLiked = !isLiked;
					help.setLikenum(help.getLikenum() + (isLiked ? 1 : -1));
					ivLiked.setImageResource(isLiked ? R.drawable.thumblike : R.drawable.thumb);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COMMENT:
			if (resultCode == AddCommentActivity.RESULT_SUCESS) {
				// Comments posted through AddCommentActivity bump the count locally and reload the
				// comment list.
				help.setCommentnum(help.getCommentnum() + 1);
				showCounts();
				fragmentComment.refush();
				isChanged = true;
			}
			break;
		case REQUEST_LOGIN:
			// 81: 登录成功，带回新的userid；求助未加载时尚无评论列表，加载后用新的userid创建
			if (resultCode == LoginActivity.EXTRA_LOGINSUC && data != null) {
				// Later guest checks compare against this id, so once it is replaced, collect,
				// like and comment go through.
				userid = data.getStringExtra("userid");
				if (fragmentComment != null) {
					fragmentComment.setUserid(userid);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewComment() {
		// Called through onAddCommentListener when a comment is added from the comment list; the
		// count rises and the change is reported on return.
		help.setCommentnum(help.getCommentnum() + 1);
		showCounts();
		isChanged = true;
	}

	@Override
	public void onLogin() {
		getLogin();
	}
}
