/*
 * Runs the sign-up screen. Registration checks the form fields in order before handing them to
 * RegsitService, and a separate button asks UserInfoService to send a code by SMS. A code request
 * locks that button and starts a one-second Timer that lowers count; the timer thread only
 * decrements and posts messages, while mHandler updates the views on the main thread. The request
 * time is cached through LoginRepository, and onStart works out the remaining seconds from it, so
 * the wait carries over when the user leaves the screen and comes back.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.repository.LoginRepository;
import com.pelredex.service.RegsitService;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends Activity {

	private TextView btn_regist=null;
	private EditText et_phoneNum=null;
	private EditText et_password=null;
	private EditText et_password_confirm=null;
	private EditText et_code=null;
	private TextView tv_checkCode=null;
	
	private String phoneNum="";
	private String password="";
	private long lastCodeTime=0;
	/**
	 * Seconds left before another code may be requested; the timer task lowers it once per second
	 * and mHandler shows it.
	 */
	private long count=Config.CODEDELAY;
	public Timer mTimer = new Timer();
	private boolean canGetcode=true;
	private TextView tvGetCode=null;
	private EditText etCode=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		btn_regist=(TextView) findViewById(R.id.btn_regesit);
		et_phoneNum=(EditText) findViewById(R.id.et_regsit_phone);
		et_password=(EditText) findViewById(R.id.et_regsit_password);
		et_password_confirm=(EditText) findViewById(R.id.et_regsit_password_confirm);
		tv_checkCode=(TextView) findViewById(R.id.regist_checkCode);
		etCode=(EditText) findViewById(R.id.et_regsit_code);
		findViewById(R.id.tv_rules).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegistActivity.this,ActivityRules.class));
			}
		});
		btn_regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks stop at the first failure: the phone field is not empty, the password
				// equals its confirmation and is not empty, and it has at least 6 characters after
				// trimming, then the code is not empty; only after all of these is RegsitService
				// given the values and callbacks.
				phoneNum=et_phoneNum.getText().toString().trim();
				if(phoneNum.equals("")){
					Toast.makeText(RegistActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					password=et_password.getText().toString().trim();
					if((!password.equals(et_password_confirm.getText().toString().trim())||password.isEmpty())){
						Toast.makeText(RegistActivity.this, "请确认密码", Toast.LENGTH_SHORT).show();
					}else{
						if(password.length()<6){
							Toast.makeText(RegistActivity.this, "密码太短", Toast.LENGTH_SHORT).show();
						}else{
							String code=etCode.getText().toString().trim();
							if(code==null||code.equals("")){
								Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
							}else{
								new RegsitService(phoneNum, password, code, new RegsitService.SuccessCallback() {
									
									@Override
									public void onSuccess(String msg) {
										// Success closes the screen; the fail callback below shows
										// the service's own message and leaves the form filled.
										Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
										finish();
									}
								}, new RegsitService.FailCallback() {
									
									@Override
									public void onFail(String msg) {
										Toast.makeText(RegistActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
							
						}
					}
				
				}
			}
		});
		
		findViewById(R.id.regsit_titleRight).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("iep","regedit");
				finish();
			}
		});
		
		findViewById(R.id.myCount_Item).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.regist_checkCode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("iep","getCode");
				phoneNum=et_phoneNum.getText().toString().trim();
				if(phoneNum.equals("")){
					Toast.makeText(RegistActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else{
					// A code is requested only for an 11-character number.
					if(phoneNum.length()!=11){
						Toast.makeText(RegistActivity.this, "输入手机号不正确，请重新输入", Toast.LENGTH_SHORT).show();
					}else{
						// The button is locked and the time stored before the SMS call, so a
						// second tap cannot start another countdown, and the wait still applies if
						// the send fails.
						tv_checkCode.setClickable(false);
						tv_checkCode.setBackgroundColor(getResources().getColor(R.color.comment));
						lastCodeTime=new Date().getTime();
						LoginRepository.CacheCodeTime(RegistActivity.this, lastCodeTime);
						count=Config.CODEDELAY;
						startTimer();
						UserInfoService.senMsg(phoneNum,new UserInfoService.SendMsgSuccessCallback() {
							
							@Override
							public void onSuccess(String message) {
							}
						}, new UserInfoService.SendMsgFailCallback() {
							
							@Override
							public void onFail(String error) {
								Toast.makeText(RegistActivity.this, error, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
					
			}
		});
	}
	private TimerTask mTimerTask = null;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from the timer thread after each decrement and shows the seconds
			// left. Message 2 comes once count has reached 0; it stops the timer and restores the
			// button's text, colour and clickability.
			switch (msg.what) {
			case 1:
				tv_checkCode.setText(""+count+"后重新获取");
				break;
			case 2:
				stopTimer();

				tv_checkCode.setText(getResources().getString(R.string.regesit_btn_conf));
				canGetcode=true;
				tv_checkCode.setBackgroundColor(getResources().getColor(R.color.activityTitle));
				tv_checkCode.setClickable(true);
				break;
			}
		}
	};
	@Override
	protected void onStart() {
		lastCodeTime=LoginRepository.getCodeTime(this);
		// Remaining seconds = delay - elapsed seconds, with integer division dropping the partial
		// second. With a delay of 60 and a request 20 500 ms ago, count is 60 - 20 = 40, so the
		// countdown resumes at 40; when count is not positive the button keeps its normal state.
		count=Config.CODEDELAY-((new Date().getTime())-lastCodeTime)/1000;
		if(count>0){
			startTimer();
			tv_checkCode.setBackgroundColor(getResources().getColor(R.color.comment));
			canGetcode=false;
			tv_checkCode.setClickable(false);
		}
		super.onStart();
	}
	/**
	 * Builds a new Timer if stopTimer dropped the old one, since a cancelled Timer accepts no new
	 * tasks. It then schedules the task to run every second after a one-second delay.
	 */
	private void startTimer() {

		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					if (count > 0) {
						count--;
						mHandler.sendEmptyMessage(1);
					} else {

						mHandler.sendEmptyMessage(2);

					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000, 1000);

	}
	/**
	 * Cancels and drops both the Timer and its task, so the next startTimer builds fresh ones.
	 */
	private void stopTimer(){
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onStop() {
		// The request time is stored before the timer stops, so onStart can work out how much of
		// the wait remains.
		LoginRepository.CacheCodeTime(this, lastCodeTime);
		stopTimer();
		super.onStop();
	}
}
