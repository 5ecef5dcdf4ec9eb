/*
 * First step of a password reset. The user enters a phone number, requests an SMS code through
 * UserInfoService.senMsg, then submits the phone number and typed code to NewPasswordActivity. A
 * java.util.Timer counts down the resend delay once per second on its own thread and posts
 * messages to mHandler, which updates the get-code button on the main thread and re-enables it at
 * zero. The time of the last request is cached through LoginRepository, so reopening the screen
 * resumes the remaining countdown.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.repository.LoginRepository;
import com.pelredex.service.UserInfoService;
import com.pelredex.utils.Config;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetActivity extends Activity implements View.OnClickListener {
    /**
     * Fields are set up in the constructor. The no-argument Handler is bound to the thread that
     * builds the activity, so its messages are handled there.
     */
    public ForgetActivity()
    {
        phoneNum = "";
        count = Config.CODEDELAY;
        mTimer = new Timer();
        //Handler 用来更新子线程中UI
        mHandler = new Handler() {
             public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                default:
                    break;
                //更新倒计时的信息
                case 1:
                    // Message 1 shows the remaining seconds followed by the escaped suffix text.
                    tvGetCode.setText(count + "\u540E\u91CD\u65B0\u83B7\u53D6");
                    break;
                //恢复倒计时的按钮
                case 2:
                    // Message 2 means the countdown reached zero. The timer is torn down first so
                    // that a later request can start a fresh one.
                    stopTimer();
                    tvGetCode.setText(getResources().getString(R.string.regesit_btn_conf));
                    tvGetCode.setBackgroundColor(getResources().getColor(R.color.activityTitle));
                    tvGetCode.setClickable(true);
                    break;
                }
            }
        	
        };
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_forget_password);
        initView();
        //先绑定监听：setOnClickListener会让按钮重新可点，倒计时中的按钮须在其后设为不可点
        bindListener();
        
        //取出最近点击获取验证码的时间戳
        lastCodeTime = LoginRepository.getCodeTime(this);
        
        //如果上一次获取验证码时间在60s之内，则显示当前的倒计时，否则获取新的验证码
        count = Config.CODEDELAY - (new Date().getTime() - lastCodeTime) / 1000L;
        if(count > 0L)
        {
            startTimer();
            tvGetCode.setBackgroundColor(getResources().getColor(R.color.comment));
            tvGetCode.setClickable(false);
        }
        super.onCreate(savedInstanceState);
    }

    private void initView()
    {
        etPhone = (EditText)findViewById(R.id.et_forget_phone);
        etCode = (EditText)findViewById(R.id.et_forget_code);
        tvGetCode = (TextView)findViewById(R.id.tv_forget_getCode);
        tvSubmit = (TextView)findViewById(R.id.tv_forget_submit);
        ivBack = (ImageView)findViewById(R.id.forget_Item);
    }

    private void bindListener()
    {
        tvGetCode.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void startTimer()
    {
        // stopTimer nulls both objects, and a cancelled Timer or an already scheduled TimerTask
        // cannot be scheduled again, so fresh ones are created here.
        if(mTimer == null)
            mTimer = new Timer();
        if(mTimerTask == null)
        {
            mTimerTask = new TimerTask() {
                public void run()
                {
                    // Runs on the Timer thread, so it only changes count and posts messages while
                    // the Handler touches the views. After zero it keeps sending message 2 each
                    // tick until stopTimer cancels it.
                    if(count > 0L)
                    {
                        count--;
                        mHandler.sendEmptyMessage(1);
                    } else
                    {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            };
        }
        if(mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 1000L, 1000L);
    }

    private void stopTimer()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    protected void onDestroy()
    {
        // Stops the timer thread so no messages reach the handler for a destroyed screen.
        stopTimer();
        super.onDestroy();
    }

    private void onGetCodeClick()
    {
        Log.i("iep", "getCode");
        tvGetCode.setBackgroundColor(getResources().getColor(R.color.comment));
        phoneNum = etPhone.getText().toString().trim();
        if(phoneNum.equals(""))
        {
            
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else
        {
        	//记录下每次点击按钮时间戳
            lastCodeTime = (new Date()).getTime();
            LoginRepository.CacheCodeTime(this, lastCodeTime);
            count = Config.CODEDELAY;
            // Keeping the button unclickable during the countdown prevents startTimer from being
            // called while a task is already scheduled.
            tvGetCode.setClickable(false);
            startTimer();
            //请求服务器把验证码以短信发到该手机
            UserInfoService.senMsg(phoneNum, new UserInfoService.SendMsgSuccessCallback() {
    			@Override
    			public void onSuccess(String info) {
    			}		
    		}, new UserInfoService.SendMsgFailCallback() {
    			
    			@Override
    			public void onFail(String info) {
    				// 发送失败时弹出Toast
    				Toast.makeText(ForgetActivity.this, info, Toast.LENGTH_SHORT).show();
    			}
    		});

        }
    }

    private void onSubmit()
    {
        phoneNum = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if(phoneNum.equals(""))
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        else
        if(code == null || code.equals(""))
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        //验证码由服务器在重置密码时核对，错误时新密码界面显示服务器的提示
        else
        {
                // The code is passed on unchecked, together with the phone number under the extra
                // key "userid".
                Intent newintent = new Intent(this, NewPasswordActivity.class);
                newintent.putExtra("code", code);
                newintent.putExtra("userid", phoneNum);
                startActivity(newintent);
                // finish() removes this screen, so going back from the new-password screen does
                // not return here.
                finish();
        }
    }

    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.tv_forget_getCode:
            onGetCodeClick();
            break;

        case R.id.tv_forget_submit:
            onSubmit();
            break;

        case R.id.forget_Item:
	        finish();
	        break;
        }
    }

    private ImageView ivBack;
    /**
     * Seconds left in the resend countdown. It is written by the Timer thread and read by the
     * Handler.
     */
    private long count;
    private long lastCodeTime;
    public Handler mHandler;
    /**
     * Matches the "code" key that onSubmit puts into the intent.
     */
    public static final String EXTRA_CODE = "code";
    private EditText etCode;
    private EditText etPhone;
    private String phoneNum;
    private TextView tvGetCode;
    private TextView tvSubmit;
    public Timer mTimer;
    private TimerTask mTimerTask;

}
