/*
 * Shows one share with its author, counts, text, pictures and comments, and lets the viewer like,
 * collect and comment on it. onCreate takes the share from one of three intent extras: a
 * SendShare, which also carries the viewer's liked and collected state; a plain Share; or only an
 * id that is fetched through ShareService. Each path fills the header views, loads the author, and
 * adds the comment and content fragments. Like and collect go through the services, and only on
 * success are the counts in both share and sendShare adjusted and isChanged set. On leaving,
 * returnResult hands the updated SendShare back to the caller.
 */
package com.pelredex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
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

/**
 * Implements the comment fragment's listener so that fragment can report a comment it added itself
 * and ask this activity to start login.
 */
public class ShareDetailActivity extends FragmentActivity implements View.OnClickListener,CommentShowFragment.onAddCommentListener{

	public static final String EXTRA_SHARE = "share";
	public static final String EXTRA_SHAREID = "shareid";
	public static final String EXTRA_SENDSHARE = "sendshare";
	/**
	 * Result codes for the caller: RESULT_CHANGE comes with the edited SendShare, RESULT_CANCEL
	 * with only the userid.
	 */
	public static final int RESULT_CHANGE = 2;
	public static final int RESULT_CANCEL = 0;
	/**
	 * Request codes matched in onActivityResult.
	 */
	public static final int REQUEST_COMMENT = 1;
	public static final int REQUEST_LOGIN = 66;
	
	/**
	 * share holds the counts this screen edits on every path; sendShare, when present, is kept in
	 * step with it so it can be returned.
	 */
	private Share share = null;
	private String userid = "";
	private String shareid = null;
	/**
	 * Author id, read by getUserInfo, by getCommentFragment and by the photo click, so it must be
	 * set before they run.
	 */
	private String shareuserid = null;
	/**
	 * These flags pick which icon is shown and, for collect, whether to add or delete; both start
	 * false.
	 */
	private boolean isLiked = false;
	private boolean isCollected = false;
	/**
	 * Set by every successful count change; returnResult reads it.
	 */
	private boolean isChanged = false;
	private SendShare sendShare = null;
	private ImageView ivContentPhoto=null;
	private TextView tvContentNickname=null;
	private TextView tvContentDate=null;
	private TextView tvCollectCount=null;
	private TextView tvCommentNum=null;
	private TextView tvLikeCount=null;
	private TextView tvTitle=null;
	private User userInfo=null;
	private ImageView ivLiked=null;
	private TextView tvLikenum=null;
	private ImageView ivCollected=null;
	private MyImageLoader imageLoader = null;
	private Fragment contentFragment = null;
	private Fragment fragmentComment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		// All three extras are read, but sendShare wins over share, and share wins over shareid.
		share=(Share) getIntent().getSerializableExtra(EXTRA_SHARE);
		shareid = getIntent().getStringExtra(EXTRA_SHAREID);
		sendShare = (SendShare) getIntent().getSerializableExtra(EXTRA_SENDSHARE);
		userid = getIntent().getStringExtra("userid");
		ScrollView sv = (ScrollView)findViewById(R.id.shareDetail_sv_content);
		// Starts the scroll view at the top.
		sv.smoothScrollTo(0, 0);
		ivContentPhoto = (ImageView)findViewById(R.id.userInfo_user_photo);
		tvContentNickname = (TextView)findViewById(R.id.userInfo_tv_nickname);
		tvContentDate = (TextView)findViewById(R.id.userInfo_tv_date);
		tvCollectCount = (TextView)findViewById(R.id.userInfo_tv_collectCount);
		tvCommentNum = (TextView)findViewById(R.id.shareDetail_tv_commentCount_txt);
		tvLikeCount = (TextView)findViewById(R.id.shareDetail_tv_likeCount_txt);
		tvTitle = (TextView)findViewById(R.id.contentShow_tv_title);
		ivLiked = (ImageView)findViewById(R.id.userInfo_iv_like);
		tvLikenum = (TextView)findViewById(R.id.userInfo_tv_likeCount);
		ivCollected = (ImageView)findViewById(R.id.userInfo_iv_collect);
		imageLoader = new MyImageLoader(this);
		ivCollected.setOnClickListener(this);
		ivLiked.setOnClickListener(this);
		findViewById(R.id.shareDetail_Item_Left).setOnClickListener(this);
		findViewById(R.id.shareDetail_Item_Comment).setOnClickListener(this);
		// A Share is built from the SendShare's fields so the click and result handlers can use
		// share the same way on every path.
		if(sendShare!=null) {
			share = new Share(sendShare.getShareid(), 
				sendShare.getShareuserid(), 
				sendShare.getTitle(), 
				sendShare.getContent(), 
				sendShare.getPictures(),
				sendShare.getCommentnum(), 
				sendShare.getLikenum(), 
				sendShare.getCreatetime(), 
				sendShare.getUpdatetime(), 
				sendShare.isIsdel(), 
				sendShare.getCollectnum());
			tvContentDate.setText(DateUtils.formatDate(sendShare.getCreatetime()));
			tvCollectCount.setText(sendShare.getCollectnum()+"");
			tvCommentNum.setText(sendShare.getCommentnum()+"");
			tvLikeCount.setText(sendShare.getLikenum()+"");
			tvLikenum.setText(sendShare.getLikenum()+"");
			tvTitle.setText(sendShare.getTitle());
			shareuserid = sendShare.getShareuserid();
			shareid = sendShare.getShareid();
			// Only SendShare carries the viewer's liked and collected state, so only this path and
			// the fetch path set these flags.
			if(sendShare.isLiked()){
				ivLiked.setImageResource(R.drawable.thumblike);
				isLiked = true;
			}else {
				ivLiked.setImageResource(R.drawable.thumb);
			}
			if(sendShare.isCollected()) {
				ivCollected.setImageResource(R.drawable.starcollect);
				isCollected = true;
			}else {
				ivCollected.setImageResource(R.drawable.collecticon);
			}
			
			// shareuserid and shareid were assigned just above; getUserInfo and getCommentFragment
			// read those fields, so this order must stay.
			getUserInfo();
			getCommentFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content", sendShare.getContent());
			bundle.putString("pictures", sendShare.getPictures());
			contentFragment = ContentShowFragment.newInstance(bundle);
			FragmentManager fragmanager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmanager.beginTransaction();
			fragmentTransaction.add(R.id.contentShow_ll_content,contentFragment).commit();
		}else if(share!=null) {
			tvContentDate.setText(DateUtils.formatDate(share.getCreatetime()));
			tvCollectCount.setText(share.getCollectnum()+"");
			tvCommentNum.setText(share.getCommentnum()+"");
			tvLikeCount.setText(share.getLikenum()+"");
			tvLikenum.setText(share.getLikenum()+"");
			tvTitle.setText(share.getTitle());
			shareuserid = share.getShareuserid();
			shareid = share.getShareid();
			
			getUserInfo();
			getCommentFragment();
			Bundle bundle = new Bundle();
			bundle.putString("content", share.getContent());
			bundle.putString("pictures", share.getPictures());
			contentFragment = ContentShowFragment.newInstance(bundle);
			FragmentManager fragmanager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmanager.beginTransaction();
			fragmentTransaction.add(R.id.contentShow_ll_content,contentFragment).commit();
		}else if(shareid!=null) {
			ShareService.getContentById(userid, shareid, new ShareService.GetShareSuccessCallback() {
				
				@Override
				public void onSuccess(SendShare sendShare) {
					// Stored in the field so returnResult can send the fetched share back after
					// changes.
					ShareDetailActivity.this.sendShare=sendShare;
					share = new Share(sendShare.getShareid(), 
							sendShare.getShareuserid(), 
							sendShare.getTitle(), 
							sendShare.getContent(), 
							sendShare.getPictures(),
							sendShare.getCommentnum(), 
							sendShare.getLikenum(), 
							sendShare.getCreatetime(), 
							sendShare.getUpdatetime(), 
							sendShare.isIsdel(), 
							sendShare.getCollectnum());
					tvContentDate.setText(DateUtils.formatDate(sendShare.getCreatetime()));
					tvCollectCount.setText(sendShare.getCollectnum()+"");
					tvCommentNum.setText(sendShare.getCommentnum()+"");
					tvLikeCount.setText(sendShare.getLikenum()+"");
					tvLikenum.setText(sendShare.getLikenum()+"");
					tvTitle.setText(sendShare.getTitle());
					shareuserid = sendShare.getShareuserid();
					shareid = sendShare.getShareid();
					if(sendShare.isLiked()){
						ivLiked.setImageResource(R.drawable.thumblike);
						isLiked = true;
					}else {
						ivLiked.setImageResource(R.drawable.thumb);
					}
					if(sendShare.isCollected()) {
						ivCollected.setImageResource(R.drawable.starcollect);
						isCollected = true;
					}else {
						ivCollected.setImageResource(R.drawable.collecticon);
					}
					
					getUserInfo();
					getCommentFragment();
					Bundle bundle = new Bundle();
					bundle.putString("content", sendShare.getContent());
					bundle.putString("pictures", sendShare.getPictures());
					contentFragment = ContentShowFragment.newInstance(bundle);
					FragmentManager fragmanager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmanager.beginTransaction();
					fragmentTransaction.add(R.id.contentShow_ll_content,contentFragment).commit();
				}
			}, new ShareService.GetShareFailCallback() {
				
				@Override
				public void onFail(String msg) {
					// On failure only a toast is shown; the screen stays unfilled.
					Toast.makeText(ShareDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		ivContentPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the author's page only when both the viewer id and the author id are
				// non-empty; the author id is null until a share fetched by id has loaded.
				if(!(userid==null||userid.isEmpty()||shareuserid==null||shareuserid.isEmpty())){
					Intent intent = new Intent(ShareDetailActivity.this, MyAttentionDetailActivity.class);
		    		intent.putExtra("userid", userid);
		    		intent.putExtra("friendid", shareuserid);
		    		startActivity(intent);
				}
			}
		});
		
	}
	
	/**
	 * Loads the author by shareuserid; on success the nickname is shown and the photo URL is built
	 * by prefixing Config.url to the user's picture path.
	 */
	private void getUserInfo() {
		UserInfoService.getUserInfo(shareuserid, new UserInfoService.GetSuccessCallback() {
			
			@Override
			public void onSuccess(User user) {
				userInfo=user;
				tvContentNickname.setText(user.getNickname());
				imageLoader.disPlayRoundImage(Config.url+user.getPicture(), ivContentPhoto);
			}
		}, new UserInfoService.GetFailCallback() {
			
			@Override
			public void onFail(String msg) {
				Toast.makeText(ShareDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Gives the comment fragment the viewer id, the share id as parentid, and the author id.
	 * replace rather than add means a second call swaps the fragment instead of stacking another.
	 */
	private void getCommentFragment(){
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		bundle.putString("parentid", shareid);
		bundle.putString("contentuserid", shareuserid);
		fragmentComment = CommentShowFragment.newInstance(bundle);
		FragmentManager fragmenmanager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmenmanager.beginTransaction();
		fragmentTransaction.replace(R.id.contentShow_ll_comment, fragmentComment).commit();
	}
	
	/**
	 * Must run before the activity finishes. Example: opened with a SendShare whose likenum is 10,
	 * the viewer likes it, so isChanged is true and the caller gets RESULT_CHANGE (2) with likenum
	 * 11. Opened with a plain Share, sendShare stays null, so the result is RESULT_CANCEL (0) even
	 * after changes.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("userid", userid);
		if(isChanged&&sendShare!=null) {
			intent.putExtra(EXTRA_SENDSHARE, sendShare);
			setResult(RESULT_CHANGE,intent);
		}else {
			setResult(RESULT_CANCEL,intent);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity.
		returnResult();
		super.onBackPressed();
	}
	
	//登录切换/logintype=1
	private void getLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("logintype", 1);
		// The answer comes back in onActivityResult under REQUEST_LOGIN.
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.shareDetail_Item_Left:
			returnResult();
			finish();
			break;
		case R.id.shareDetail_Item_Comment:
			// A userid of "iepguest" is sent to login instead of commenting; the collect and like
			// cases do the same check.
			if(userid.equals("iepguest")) {
				getLogin();
				break;
			}
			if(share!=null) {
				Intent intent = new Intent(this, AddCommentActivity.class);
				// The share id is the parent, with "0" as the to-user and type 2; the same 2 is
				// passed to the collect and like services.
				intent.putExtra(AddCommentActivity.EXTRA_PARENTID, share.getShareid());
				intent.putExtra(AddCommentActivity.EXTRA_TOUSERID, "0");
				intent.putExtra("contentuserid",share.getShareuserid());
				intent.putExtra(AddCommentActivity.EXTRA_TYPE, 2);
				intent.putExtra("userid", userid);
				startActivityForResult(intent, REQUEST_COMMENT);
			}
			break;
		case R.id.userInfo_iv_collect:
			if(userid.equals("iepguest")) {
				getLogin();
				break;
			}
			// A share fetched by id is null until it has loaded; the callbacks count on it.
			if(share==null) {
				break;
			}
			// isCollected chooses delCollect or addCollect; the icon, the flag and the counts
			// change only in the success callback. Example: collectnum 5 on a collected share,
			// delete succeeds, 4 is shown and isCollected becomes false.
			if(isCollected) {
				CollectService.delCollect(userid, shareid, 2, new CollectService.CollectSuccessCallback() {
					
					@Override
					public void onSuceess() {
						ivCollected.setImageResource(R.drawable.collecticon);
						share.setCollectnum(share.getCollectnum()-1);
						tvCollectCount.setText(share.getCollectnum()+"");
						// The comment count text is rewritten from share as well.
						tvCommentNum.setText(share.getCommentnum()+"");
						isCollected = false;
						if(sendShare!=null){
							sendShare.setCollectnum(sendShare.getCollectnum() - 1);
							sendShare.setCollected(isCollected);
						}
						isChanged = true;
					}
				},new CollectService.CollectFailCallback() {
					
					@Override
					public void onFail(String msg) {
						Toast.makeText(ShareDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}else {
				// Mirror of the delete branch: collectnum 5 becomes 6 and the star icon is shown.
				CollectService.addCollect(userid, shareid, 2, new CollectService.CollectSuccessCallback() {
					
					@Override
					public void onSuceess() {
						ivCollected.setImageResource(R.drawable.starcollect);
						share.setCollectnum(share.getCollectnum()+1);
						tvCollectCount.setText(share.getCollectnum()+"");
						tvCommentNum.setText(share.getCommentnum()+"");
						isCollected = true;
						if(sendShare!=null){
							sendShare.setCollectnum(sendShare.getCollectnum() + 1);
							sendShare.setCollected(isCollected);
						}
						isChanged = true;
					}
				}, new CollectService.CollectFailCallback() {
					
					@Override
					public void onFail(String msg) {
						Toast.makeText(ShareDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			break;
		case R.id.userInfo_iv_like:
			if(userid.equals("iepguest")) {
				getLogin();
				break;
			}
			if(share==null) {
				break;
			}
			// One service call serves both directions; the success callback reads isLiked at that
			// moment to decide which way to go. Example: likenum 10 and not liked gives 11, the
			// thumblike icon and isLiked true.
			LikeService.updateLike(userid, shareid, 2,new LikeService.UpdateLikeSuccessCallback() {
				
				@Override
				public void onSuccess() {
					if(isLiked) {
						isLiked=false;
						ivLiked.setImageResource(R.drawable.thumb);
						share.setLikenum(share.getLikenum()-1);
						tvLikenum.setText(share.getLikenum()+"");
						if(sendShare!=null) {
							sendShare.setLikenum(sendShare.getLikenum() - 1);
							sendShare.setLiked(isLiked);
						}
						isChanged = true;
					}else {
						isLiked=true;
						ivLiked.setImageResource(R.drawable.thumblike);
						share.setLikenum(share.getLikenum()+1);
						tvLikenum.setText(share.getLikenum()+"");
						if(sendShare!=null) {
							sendShare.setLikenum(sendShare.getLikenum() + 1);
							sendShare.setLiked(isLiked);
						}
						isChanged = true;
					}
				}
			}, new LikeService.UpdateLikeFailCallbcak() {
				
				@Override
				public void onFail(String msg) {
					Toast.makeText(ShareDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case REQUEST_COMMENT:
			// Reached only after the comment button, which needs share to be non-null. Bumps both
			// counts, then finds the comment fragment by its container id and asks it to reload
			// its list.
			if(resultCode == AddCommentActivity.RESULT_SUCESS) {
				share.setCommentnum(share.getCommentnum()+1);
				if(sendShare!=null) {
					sendShare.setCommentnum(sendShare.getCommentnum() + 1);
				}
				tvCommentNum.setText(share.getCommentnum()+"");
				CommentShowFragment fragment = (CommentShowFragment)getSupportFragmentManager().findFragmentById(R.id.contentShow_ll_comment);
				fragment.refush();
				isChanged = true;
			}
			break;
		case REQUEST_LOGIN:
			// 81: login result code carrying the new user id
			if(resultCode == LoginActivity.EXTRA_LOGINSUC&&data!=null) {
				// The new id is pushed into the comment fragment as well, because that fragment
				// got the old id as an argument when it was created. A share fetched by id that
				// has not loaded yet has no fragment; it is made later with the new id.
				userid=data.getStringExtra("userid");
				if(fragmentComment!=null) {
					((CommentShowFragment)fragmentComment).setUserid(userid);
				}
			}
			break;
		}
		// Lets FragmentActivity route results for requests its fragments started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewComment() {
		// Called by the comment fragment when it posts a comment itself; it counts the comment the
		// same way as the REQUEST_COMMENT path but does not refresh the fragment.
		share.setCommentnum(share.getCommentnum()+1);
		if(sendShare!=null) {
			sendShare.setCommentnum(sendShare.getCommentnum() + 1);
		}
		tvCommentNum.setText(share.getCommentnum()+"");
		isChanged = true;
	}

	@Override
	public void onLogin() {
		// Login is started from this activity, so its result arrives in this onActivityResult and
		// updates userid here and in the comment fragment.
		getLogin();
	}
}
