/*
 * Shows the signed-in user's account screen. It reads the stored login, sends the user to
 * LoginActivity when there is none, and otherwise loads the profile through UserInfoService. The
 * success callback fills in the nickname and signature, then downloads the photo on a worker
 * thread and posts the bitmap back to the UI thread. Taps toggle the sliding menu, open the
 * summary or detail screens with the user or its id, or log out by clearing the stored login and
 * closing the screen.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.SlidingMenu;
import com.pelredex.entity.User;
import com.pelredex.repository.LoginRepository;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyAccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra keys used when opening other screens from here.
	 */
	public static final String EXTRA_USERID = "userid";
	public static final String EXTRA_USER = "user";
	private SlidingMenu mMenu;		//左滑侧滑菜单
	private String userid="";
	/**
	 * Null until the info request succeeds, so a tap on the summary before then passes null as the
	 * user extra.
	 */
	private User userInfo = null;
	private ImageView iv_photo;
	private TextView tv_nickName = null;
	private TextView tv_signature = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty stored id sends the user to log in. The return skips inflating the
		// layout and all view setup.
		userid = LoginRepository.getUserandPassword(this).get("userid");
		if (userid == null || userid.equals("")) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_myaccount);
		//初始化
		iv_photo = (ImageView) findViewById(R.id.myAccount_iv_photo);
		tv_nickName = (TextView) findViewById(R.id.myAccount_tv_nickname);
		tv_signature = (TextView) findViewById(R.id.myAccount_tv_signature);
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		findViewById(R.id.myaccount_iv_Item).setOnClickListener(this);//切换显示状态（关闭/顶部菜单）
		UserInfoService.getUserInfo(userid, new UserInfoService.GetSuccessCallback() {
			
			@Override
			public void onSuccess(User user) {
				userInfo = user;
				// The literal string "null" counts as missing, and with no nickname the mobile
				// number is shown.
				if(user.getNickname() == null || user.getNickname().equals("null")){
					tv_nickName.setText(user.getMobile());
				}else{
					tv_nickName.setText(userInfo.getNickname());
				}
				// A null, "null" or blank signature shows a default text instead.
				if(user.getSigntxt() == null || user.getSigntxt().equals("null") || user.getSigntxt().trim().isEmpty()){
					tv_signature.setText("用户较懒，暂无签名");
				}else{
					tv_signature.setText(userInfo.getSigntxt());
				} 
				// The photo is fetched on a new thread because Android does not allow network
				// access on the UI thread. Any I/O error is only printed, and the image view keeps
				// its current content.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						//显示图片
						HttpURLConnection uc;
						try {
							// The picture value is a path on the server, as the other screens use it.
							uc = (HttpURLConnection) new URL(Config.url + userInfo.getPicture()).openConnection();
							uc.setDoInput(true);  
				            uc.setDoOutput(false);  
				            uc.setRequestMethod("GET");  
				            InputStream is = uc.getInputStream(); 
				            final Bitmap bitmap = BitmapFactory.decodeStream(is);
				            is.close();
				            uc.disconnect();
				            // views may only be touched on the UI thread
				            runOnUiThread(new Runnable() {
				            	@Override
				            	public void run() {
				            		iv_photo.setImageBitmap(bitmap);
				            	}
				            });
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} 
					}
				}).start();
		        	
			}
		}, new UserInfoService.GetFailCallback() {
			
			@Override
			public void onFail(String msg) {
				Toast.makeText(MyAccountActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		
		findViewById(R.id.myaccount_brief).setOnClickListener(this);//用户摘要信息区域
		findViewById(R.id.myaccount_btn_detail).setOnClickListener(this);//详细信息
		findViewById(R.id.myaccount_btn_change_password).setOnClickListener(this);//修改密码
		findViewById(R.id.myaccount_btn_account_blind).setOnClickListener(this);//账号绑定
		findViewById(R.id.myaccount_btn_privacy_setting).setOnClickListener(this);//隐私设置
		findViewById(R.id.myaccount_btn_logout).setOnClickListener(this);//注销登录
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myaccount_iv_Item:
			mMenu.toggle();
			break;
		case R.id.myaccount_brief:	//查看用户信息
			intent.setClass(this, PersonalInfoActivity.class);
			intent.putExtra(MyAccountActivity.EXTRA_USER, userInfo);
			startActivity(intent);
			break;
		case R.id.myaccount_btn_detail:	//查看用户信息
			intent.setClass(this, AccountDetailActivity.class);
			intent.putExtra(MyAccountActivity.EXTRA_USERID, userid);
			startActivity(intent);
			break;
		case R.id.myaccount_btn_logout:	//退出登录
			// Logout clears the stored login and closes this screen without opening another.
			LoginRepository.clearUser(MyAccountActivity.this);
			finish();
			break;
		}
	}
}
