/*
 * Lets a logged-in user change the password by entering the old one and the new one twice. The
 * user id stored at login is sent as the phone number with the change. The confirm button checks
 * the fields locally and only then builds CorrectPasswordService with callbacks that report the
 * result. Other controls open the reset flow or close the screen.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.repository.LoginRepository;
import com.pelredex.service.CorrectPasswordService;

/**
 * 修改用户密码
 */
public class CorrectPasswordActivity extends Activity {

    EditText et_oldPassword = null;
    EditText et_newPassword = null;
    EditText et_confPassword = null;
    TextView tv_correctConfirm = null;
    TextView tv_correctForget = null;
    String oldPassword = "";
    String newPassword = "";
    String confPassword = "";
    /**
     * Set once in onCreate from the saved login and sent with every change request.
     */
    String phoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correctpassword);
        et_oldPassword = (EditText) findViewById(R.id.et_correctPassword_old);
        et_newPassword = (EditText) findViewById(R.id.et_correctPassword_new);
        et_confPassword = (EditText) findViewById(R.id.et_correctPassword_conf);
        tv_correctConfirm = (TextView) findViewById(R.id.tv_correctPassword_OK);
        tv_correctForget = (TextView) findViewById(R.id.tv_correctPassword_forget);
        phoneNum = LoginRepository.getUserandPassword(this).get("userid");//手机号当作用户ID
        tv_correctConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                Log.i("iep", "confirm");
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(CorrectPasswordActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Inputs are trimmed, so surrounding spaces neither count toward the length nor
                // stop a match.
                oldPassword = et_oldPassword.getText().toString().trim();
                newPassword = et_newPassword.getText().toString().trim();
                confPassword = et_confPassword.getText().toString().trim();
                // Checks run in order and the first failure shows its message. A blank field fails
                // first, then new and confirm differing, then a new password under 6 characters;
                // for example "abc12" entered twice fails as too short. The old password is not
                // compared here.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || confPassword.isEmpty()) {
                    Toast.makeText(CorrectPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (!confPassword.equals(newPassword)) {
                    Toast.makeText(CorrectPasswordActivity.this, "新密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (newPassword.length() < 6) {
                    Toast.makeText(CorrectPasswordActivity.this, "密码太短", Toast.LENGTH_SHORT).show();
                } else {
                    // On success, shows the returned message and closes the screen. On failure,
                    // shows the message and keeps the entered values for another try.
                    new CorrectPasswordService(oldPassword, newPassword, phoneNum, new CorrectPasswordService.SuccessCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            Toast.makeText(CorrectPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                            CorrectPasswordActivity.this.finish();
                        }
                    }, new CorrectPasswordService.FailCallback() {
                        @Override
                        public void onFail(String msg) {
                            Toast.makeText(CorrectPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        tv_correctForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进行密码重置过程
                Intent intent = new Intent(CorrectPasswordActivity.this, ForgetActivity.class);
                // Opens the reset screen on top; this screen stays underneath and is not finished.
                startActivity(intent);
            }
        });

        // This view acts as a back control, closing the screen without sending anything.
        findViewById(R.id.correctpassword_Item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorrectPasswordActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.correct_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
