package com.pelredex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelredex.component.SlidingMenu;
import com.pelredex.entity.Message;
import com.pelredex.service.MessageService;
import com.pelredex.service.MyImageLoader;

import java.util.List;

// 主页面，菜单滑动菜单，包含fragemnt
public class MenuContentActivity extends FragmentActivity implements
		OnMenuViewBackListener, View.OnClickListener {

	/**
	 * Request code for the login screen. onActivityResult only acts on results that come back with
	 * this code.
	 */
	public static final int REQUEST_LOGIN = 0X0091;
	public static final String SHOWFRAGMENT = "showfragment";
	private SlidingMenu mMenu;

	/**
	 * Holds the signed-in id, or "iepguest" for a guest. The guest checks below also treat "" as
	 * not logged in.
	 */
	private String userid = "";

	private TableRow trHelp, trShare, trMyPublish, trMyCollect, trMyMessage,
			trMyAccount, trAboutUs, trAttention;

	private MyPublishFragment publishFragment = null;
	private Fragment helpFragment = null, shareFragment = null,
			accountFragment = null, collectFragment, aboutIepFragment = null,
			attentionFragment = null, messageFragment = null,
			loginFragment = null;

	private static FragmentManager fragManager = null;

	private TextView tvMessageCount = null;
	private RelativeLayout rlfg = null;
	private View contentView = null;

	/**
	 * Like and comment counts and lists from the last successful message fetch. They stay 0 and
	 * null until a fetch succeeds, and getMessageFragment hands these cached values to the message
	 * screen.
	 */
	private int likeCount = 0, commentCount = 0;
	private List<Message> likeList = null, commentList = null;

	private MyImageLoader loader = null;

	/**
	 * 1 commits transactions normally. 2 is set only by onActivityResult, and makes the next
	 * transaction use commitAllowingStateLoss, because a plain commit that early can throw
	 * IllegalStateException after the state was saved. initFragment sets it back to 1 after one
	 * pass.
	 */
	private int commitType = 1;
	/**
	 * These tags drive the switch in initFragment. FRAGMENT_LOGIN_TAG has no fragment and opens
	 * LoginActivity instead.
	 */
	public static final int FRAGMENT_MYPUBLISH_TAG = 1;
	public static final int FRAGMENT_HELPLIST_TAG = 2;
	public static final int FRAGMENT_SHARELIST_TAG = 3;
	public static final int FRAGMENT_ACCOUNT_TAG = 4;
	public static final int FRAGMENT_COLLECT_TAG = 5;
	public static final int FRAGMENT_ATTENTION_TAG = 6;
	public static final int FRAGMENT_ABOUT_TAG = 7;
	public static final int FRAGMENT_MESSAGE_TAG = 8;
	public static final int FRAGMENT_LOGIN_TAG = 9;

	private static final String FRAGMENT_MYPUBLISH = "myPublish";
	private static final String FRAGMENT_ATTENTION = "attention";
	private static final String FRAGMENT_HELPLIST = "helpList";
	private static final String FRAGMENT_SHARELIST = "shareList";
	private static final String FRAGMENT_ACCOUNT = "account";
	private static final String FRAGMENT_COLLECT = "collect";
	private static final String FRAGMENT_ABOUT = "about";
	private static final String FRAGMENT_MESSAGE = "message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("iep", "MenuContent onCreate");
		setContentView(R.layout.activity_menu_content);

		userid = getIntent().getStringExtra("userid");
		Log.i("iep", "userid=" + userid);
		// A missing or blank id falls back to the guest id, so the equals checks on userid later
		// get a non-null value.
		if (userid == null || userid.trim().isEmpty()) {
			userid = "iepguest";
		}

		mMenu = (SlidingMenu) findViewById(R.id.menu_id);
		mMenu.setMenuListener(new MenuStateChanged());

		trHelp = (TableRow) findViewById(R.id.menu_tl_help);
		trShare = (TableRow) findViewById(R.id.menu_tl_share);
		trMyPublish = (TableRow) findViewById(R.id.menu_tl_publish);
		trMyCollect = (TableRow) findViewById(R.id.menu_tl_collect);
		trMyMessage = (TableRow) findViewById(R.id.menu_tl_message);
		trMyAccount = (TableRow) findViewById(R.id.menu_tl_account);
		trAboutUs = (TableRow) findViewById(R.id.menu_tl_aboutus);
		trAttention = (TableRow) findViewById(R.id.menu_tl_attention);
		tvMessageCount = (TextView) findViewById(R.id.menu_tv_messageCount);
		contentView = findViewById(R.id.menuContent_fg_content);
		rlfg = (RelativeLayout) findViewById(R.id.menuContent_fg);
		zhezhao = findViewById(R.id.zhezhao);

		findViewById(R.id.menu_btn_search).setOnClickListener(this);
		trHelp.setOnClickListener(this);
		trShare.setOnClickListener(this);
		trMyPublish.setOnClickListener(this);
		trMyCollect.setOnClickListener(this);
		trMyMessage.setOnClickListener(this);
		trMyAccount.setOnClickListener(this);
		trAboutUs.setOnClickListener(this);
		trAttention.setOnClickListener(this);

		loader = new MyImageLoader(this);
		
		// Every section fragment is built once here and reused. It is added to the container the
		// first time it is shown, and after that it is only hidden or shown.
		publishFragment = new MyPublishFragment();
		helpFragment = new HelpFragment();
		shareFragment = new ShareFragment();
		accountFragment = new AccountFragment();
		aboutIepFragment = new AboutIepFragment();
		collectFragment = new MyCollectFragment();
		attentionFragment = new MyAttentionFragment();
		loginFragment=new LoginFragment();
		messageFragment = new MessageFragment();

		likeCount = 0;
		commentCount = 0;
		if (findViewById(R.id.menuContent_fg_content) != null) {
			if (savedInstanceState != null)
				Log.i("iep", "saveedInstanceState not null");
		}

	
		// Shows the section held in currentFragment, which starts as the help list.
		initFragment();

		// 设置此view点击可将菜单收起
		zhezhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("iep", "zhezhao click");
				mMenu.closeMenu();
			}
		});
	}

	// 获得消息数
	private void getMessage() {
		MessageService.getMessage(userid, new MessageService.GetMessageSuccessCallback() {

			@Override
			public void onSuccess(int likecount, List<Message> likelist,
					int commentcount, List<Message> commentlist) {
				// The guest check runs when the reply arrives, so counts come through only while a
				// non-guest is signed in at that moment.
				if (userid != null && !userid.equals("iepguest")) {
					int messageCount = likecount + commentcount;
					likeCount = likecount;
					commentCount = commentcount;
					likeList = likelist;
					commentList = commentlist;
					// For example, 2 likes and 3 comments show "5" on the badge; a total of 0
					// hides the badge.
					if (messageCount > 0) {
						tvMessageCount.setText(String.valueOf(messageCount));
						tvMessageCount.setVisibility(View.VISIBLE);

					} else {
						tvMessageCount.setVisibility(View.GONE);
					}
					// Keeps the message screen in step with the fresh counts even when it is not
					// the visible section.
					if (messageFragment != null) {
						((MessageFragment) messageFragment).setCount(
								likeCount, commentCount, likeList, commentList);
					}

				}
			}
		}, new MessageService.MessageFailCallback() {

			@Override
			public void onFail(String msg) {
				Log.i("iep", msg);
			}
		});
	}

	public String getUserid() {
		Log.i("iep", "menuContent getuserid =" + userid);
		return userid;
	}

	public MyImageLoader getImageLoader() {
		return loader;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("iep", "menuContent requestCode" + requestCode + "  resultCode="
				+ resultCode);
		switch (requestCode) {
		case REQUEST_LOGIN:
			// Only result code 81 with data replaces userid. commitType 2 makes the redraw that
			// follows use commitAllowingStateLoss.
			if (resultCode == LoginActivity.EXTRA_LOGINSUC && data != null) {
				userid = data.getStringExtra("userid");
				commitType=2;
				initFragment();
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_content, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The default 2 is FRAGMENT_HELPLIST_TAG, the section shown at start. Each section method sets
	 * this first, even when it ends up opening login, so a later initFragment call reopens the
	 * section that was asked for.
	 */
	private int currentFragment=FRAGMENT_HELPLIST_TAG;
	private void initFragment() {
		Log.i("iep", "initFragment currentFragment=" + currentFragment);
		switch (currentFragment) {
		case FRAGMENT_MYPUBLISH_TAG:
			this.getMyPublishFragment();
			break;
		case FRAGMENT_HELPLIST_TAG:
			this.getHelpListFragment();
			break;
		case FRAGMENT_SHARELIST_TAG:
			this.getShareListFragment();
			break;
		case FRAGMENT_ACCOUNT_TAG:
			this.getAccountFragment();
			break;
		case FRAGMENT_COLLECT_TAG:
			this.getCollectFragment();
			break;
		case FRAGMENT_ATTENTION_TAG:
			this.getAttentionFragment();
			break;
		case FRAGMENT_ABOUT_TAG:
			this.getAboutIepFragment();
			break;
		case FRAGMENT_MESSAGE_TAG:
			this.getMessageFragment();
			break;
		case FRAGMENT_LOGIN_TAG:
			this.getLogin();
			break;
		}
		// Back to a normal commit once the one pass after a login result is done.
		commitType=1;
	}

	/**
	 * Queues a hide for every added section except the target and returns the same transaction so
	 * a show or add can be chained on. Sections not yet added are skipped.
	 */
	private FragmentTransaction hideFragments(FragmentTransaction fTransaction,
			Fragment fragment) {
		if (publishFragment != fragment && publishFragment != null
				&& publishFragment.isAdded()) {
			fTransaction.hide(publishFragment);
		}
		if(loginFragment!=fragment && loginFragment != null &&loginFragment.isAdded()){
			fTransaction.hide(loginFragment);
		}
		if (helpFragment != fragment && helpFragment != null
				&& helpFragment.isAdded()) {
			fTransaction.hide(helpFragment);
		}
		if (shareFragment != fragment && shareFragment != null
				&& shareFragment.isAdded()) {
			fTransaction.hide(shareFragment);
		}
		if (accountFragment != fragment && accountFragment != null
				&& accountFragment.isAdded()) {
			fTransaction.hide(accountFragment);
		}
		if (aboutIepFragment != fragment && aboutIepFragment != null
				&& aboutIepFragment.isAdded()) {
			fTransaction.hide(aboutIepFragment);
		}
		if (collectFragment != fragment && collectFragment != null
				&& collectFragment.isAdded()) {
			fTransaction.hide(collectFragment);
		}
		if (attentionFragment != fragment && attentionFragment != null
				&& attentionFragment.isAdded()) {
			fTransaction.hide(attentionFragment);
		}
		if (messageFragment != fragment && messageFragment != null && messageFragment.isAdded()) {
			fTransaction.hide(messageFragment);
		}
		return fTransaction;
	}

	/**
	 * The result comes back through onActivityResult with REQUEST_LOGIN.
	 */
	private void getLogin() {
		Intent intent = new Intent(MenuContentActivity.this, LoginActivity.class);
		intent.putExtra("logintype", LoginActivity.TYPE_MENU);
		this.startActivityForResult(intent, REQUEST_LOGIN);
		
	}
	/**
	 * 获取我的请求fragment
	 */
	private void getMyPublishFragment() {
		// Set before the guest check, so after login this section is the one initFragment shows.
		currentFragment=FRAGMENT_MYPUBLISH_TAG;
			
		// Guests are sent to login instead; the section opens later through initFragment.
		if (userid.equals("iepguest") || userid.equals("")) {
			getLogin();
			
		} else {

			fragManager = this.getSupportFragmentManager();
			FragmentTransaction fTransaction = fragManager.beginTransaction();

			// An already added fragment is shown and refreshed. The first time, it is only added.
			if (publishFragment.isAdded()) {
				hideFragments(fTransaction, publishFragment).show(
						publishFragment).commit();

				publishFragment.viewRefresh();
			} else {
				hideFragments(fTransaction, publishFragment).add(
						R.id.menuContent_fg_content, publishFragment);
				if(commitType==1){
				fTransaction.commit();
				}else if(commitType==2){
					fTransaction.commitAllowingStateLoss();
				}
			}
			mMenu.closeMenu();
		}
	}

	/**
	 * 获取帮助fragment
	 */
	private void getHelpListFragment() {
		Log.i("iep", "getHelpListFrag");
		currentFragment=FRAGMENT_HELPLIST_TAG;
		
		((HelpFragment) helpFragment).setUserid(userid);
		fragManager = this.getSupportFragmentManager();
		FragmentTransaction fTransaction = fragManager.beginTransaction();
		
		Log.i("iep", "before tran");
		if (helpFragment.isAdded()) {
			if(commitType==1){
				hideFragments(fTransaction, helpFragment).show(helpFragment).commit();
				}else if(commitType==2){
			hideFragments(fTransaction, helpFragment).show(helpFragment).commitAllowingStateLoss();
				}
			((HelpFragment) helpFragment).viewRefresh();
			
		} else {
			hideFragments(fTransaction, helpFragment).add(
					R.id.menuContent_fg_content, helpFragment);
			if(commitType==1){
				fTransaction.commit();
				}else if(commitType==2){
					fTransaction.commitAllowingStateLoss();
				}
		}
		mMenu.closeMenu();
	}

	/**
	 * 获取搭把手fragment
	 */
	private void getShareListFragment() {
		currentFragment=FRAGMENT_SHARELIST_TAG;
		
		((ShareFragment) shareFragment).setUserid(userid);
		fragManager = this.getSupportFragmentManager();
		FragmentTransaction fTransaction = fragManager.beginTransaction();
		if (shareFragment.isAdded()) {

			if(commitType==1){
				hideFragments(fTransaction, shareFragment).show(shareFragment).commit();
				}else if(commitType==2){
			hideFragments(fTransaction, shareFragment).show(shareFragment).commitAllowingStateLoss();
				}
			((ShareFragment) shareFragment).viewRefresh();
		} else {
			hideFragments(fTransaction, shareFragment).add(
					R.id.menuContent_fg_content, shareFragment);
			if(commitType==1){
				fTransaction.commit();
				}else if(commitType==2){
					fTransaction.commitAllowingStateLoss();
				}
		}
		mMenu.closeMenu();
	}

	private void getAccountFragment() {
		currentFragment=FRAGMENT_ACCOUNT_TAG;
		
		// Account, collect, attention and message follow the same guest rule as my publish. Help,
		// share and about are open to guests.
		if (userid.equals("iepguest") || userid.equals("")) {
			
			this.getLogin();
			
		} else {
			fragManager = this.getSupportFragmentManager();
			FragmentTransaction fTransaction = fragManager.beginTransaction();
			if (accountFragment.isAdded()) {

				if(commitType==1){
					hideFragments(fTransaction, accountFragment).show(accountFragment).commit();
					}else if(commitType==2){
				hideFragments(fTransaction, accountFragment).show(accountFragment).commitAllowingStateLoss();
					}
				((AccountFragment) accountFragment).viewRefresh();
			} else {
				hideFragments(fTransaction, accountFragment).add(
						R.id.menuContent_fg_content, accountFragment);
				if(commitType==1){
					fTransaction.commit();
					}else if(commitType==2){
						fTransaction.commitAllowingStateLoss();
					}
			}
			mMenu.closeMenu();
		}
	}

	/**
	 * 获取收藏fragment
	 */
	private void getCollectFragment() {
		currentFragment=FRAGMENT_COLLECT_TAG;
			
		if (userid.equals("iepguest") || userid.equals("")) {
			
			this.getLogin();
		} else {
			fragManager = this.getSupportFragmentManager();
			FragmentTransaction fTransaction = fragManager.beginTransaction();
			if (collectFragment.isAdded()) {

				if(commitType==1){
					hideFragments(fTransaction, collectFragment).show(collectFragment).commit();
					}else if(commitType==2){
				hideFragments(fTransaction, collectFragment).show(collectFragment).commitAllowingStateLoss();
					}
				((MyCollectFragment) collectFragment).viewRefresh();
			} else {
				hideFragments(fTransaction, collectFragment).add(
						R.id.menuContent_fg_content, collectFragment);
				if(commitType==1){
					fTransaction.commit();
					}else if(commitType==2){
						fTransaction.commitAllowingStateLoss();
					}
			}
			mMenu.closeMenu();
		}

	}

	/**
	 * 获取关于爱帮帮fragment
	 */
	private void getAboutIepFragment() {
		this.currentFragment=FRAGMENT_ABOUT_TAG;
			
		fragManager = this.getSupportFragmentManager();
		FragmentTransaction fTransaction = fragManager.beginTransaction();
		if (aboutIepFragment.isAdded()) {
			if(commitType==1){
				hideFragments(fTransaction, aboutIepFragment).show(aboutIepFragment).commit();
				}else if(commitType==2){
			hideFragments(fTransaction, aboutIepFragment).show(aboutIepFragment).commitAllowingStateLoss();
				}
		} else {
			hideFragments(fTransaction, aboutIepFragment).add(
					R.id.menuContent_fg_content, aboutIepFragment);
			if(commitType==1){
				fTransaction.commit();
				}else if(commitType==2){
					fTransaction.commitAllowingStateLoss();
				}
		}
		mMenu.closeMenu();
	}

	/**
	 * 获取关注fragment
	 */
	private void getAttentionFragment() {
		this.currentFragment=FRAGMENT_ATTENTION_TAG;
			
		if (userid.equals("iepguest") || userid.equals("")) {
			this.getLogin();
		} else {
			fragManager = this.getSupportFragmentManager();
			FragmentTransaction fTransaction = fragManager.beginTransaction();
			if (attentionFragment.isAdded()) {

				
				hideFragments(fTransaction, attentionFragment).show(
						attentionFragment).commit();
				
				((MyAttentionFragment) attentionFragment).viewRefresh();
					
			} else {
				hideFragments(fTransaction, attentionFragment).add(
						R.id.menuContent_fg_content, attentionFragment);
				if(commitType==1){
					fTransaction.commit();
					}else if(commitType==2){
						fTransaction.commitAllowingStateLoss();
					}
			}
			mMenu.closeMenu();
		}
	}

	/**
	 * 获取消息fragment
	 */
	private void getMessageFragment() {
		this.currentFragment=FRAGMENT_MESSAGE_TAG;
			
		if (userid.equals("iepguest") || userid.equals("")) {
			this.getLogin();
		} else {
			fragManager = this.getSupportFragmentManager();
			((MessageFragment) messageFragment).setCount(likeCount,
					commentCount, likeList, commentList);
			FragmentTransaction fTransaction = fragManager.beginTransaction();
			if (messageFragment.isAdded()) {

				hideFragments(fTransaction, messageFragment).show(
						messageFragment).commit();
					
			} else {
				hideFragments(fTransaction, messageFragment).add(
						R.id.menuContent_fg_content, messageFragment);
				if(commitType==1){
					fTransaction.commit();
					}else if(commitType==2){
						fTransaction.commitAllowingStateLoss();
					}
			}
			mMenu.closeMenu();
		}
	}

	/**
	 * Clears every row highlight so that onClick can mark only the row that was tapped.
	 */
	private void clearTvBackGroud() {
		trHelp.setBackgroundColor(Color.TRANSPARENT);
		trShare.setBackgroundColor(Color.TRANSPARENT);
		trMyPublish.setBackgroundColor(Color.TRANSPARENT);
		trMyCollect.setBackgroundColor(Color.TRANSPARENT);
		trMyMessage.setBackgroundColor(Color.TRANSPARENT);
		trMyAccount.setBackgroundColor(Color.TRANSPARENT);
		trAboutUs.setBackgroundColor(Color.TRANSPARENT);
		trAttention.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onMenuItemClick() {

		mMenu.toggle();
	}

	@Override
	public void onLoginResult(int state, String retuserid) {
		// 登录，用于从我的请求进入登录
		if (state == LoginFragment.LOGIN_OK) {
			userid = retuserid;
			initFragment();
		}
	}

	@Override
	public void onLogoutResult() {
		//退出登录，重新开启menucontent
		userid = "iepguest";
		// Logout starts a fresh copy of this activity as a guest and finishes this one, so
		// fragments built for the old user are dropped.
		Intent intent = new Intent(MenuContentActivity.this,
				MenuContentActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra(SHOWFRAGMENT, FRAGMENT_LOGIN_TAG);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	public void MenuActivitySwitchContent() {
		initFragment();
	}

	@Override
	public void onLogin() {
		// A user who is already signed in is not sent to login again.
		if (userid.equals("iepguest") || userid.equals("")) {
			getLogin();
		}
	}


	
	private View zhezhao = null;

	class MenuStateChanged implements SlidingMenu.OnMenuStateChanged {
		@Override
		public void onChanged(boolean state) {
			// The message counts are fetched again each time the menu reports state true.
			if (state) {
				getMessage();
			}
			// The mask takes clicks only while state is true. Tapping it then closes the menu.
			zhezhao.setClickable(state);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Search clears the row highlight but leaves the current section in place, and passes the
		// current userid on.
		case R.id.menu_btn_search:
			clearTvBackGroud();
			Intent searchIntent = new Intent(MenuContentActivity.this,
					SearchActivity.class);
			searchIntent.putExtra("userid", userid);
			this.startActivity(searchIntent);
			break;
		case R.id.menu_tl_help:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_help).setBackgroundColor(getResources().getColor(R.color.menuselected));
			getHelpListFragment();
			break;
		case R.id.menu_tl_share:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_share).setBackgroundColor(getResources().getColor(R.color.menuselected));
			getShareListFragment();
			break;
		case R.id.menu_tl_publish:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_publish)
					.setBackgroundColor(getResources().getColor(R.color.menuselected));
			getMyPublishFragment();

			break;
		case R.id.menu_tl_collect:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_collect).setBackgroundColor(getResources().getColor(R.color.menuselected));
			getCollectFragment();
			break;
		case R.id.menu_tl_attention:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_attention)
					.setBackgroundColor(getResources().getColor(R.color.menuselected));
			this.getAttentionFragment();
			break;
		case R.id.menu_tl_message:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_message)
					.setBackgroundColor(getResources().getColor(R.color.menuselected));
			getMessageFragment();
			break;
		case R.id.menu_tl_account:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_account)
					.setBackgroundColor(getResources().getColor(R.color.menuselected));
			getAccountFragment();
			break;
		case R.id.menu_tl_aboutus:
			clearTvBackGroud();
			findViewById(R.id.menu_tl_aboutus)
					.setBackgroundColor(getResources().getColor(R.color.menuselected));
			getAboutIepFragment();
			break;
		}

	}


}
