/*
 * A single text-editing screen reused for several User fields, chosen by the integer "type" extra:
 * 1 nickname, 5 company, 6 position, 7 mobile, 8 email, 9 signature. onCreate sets the title, a
 * length limit and either a hint or the current value. The save button trims the input, writes it
 * through the matching setter of the User from the "user" extra, and uploads it with
 * UserInfoService.UpdateUserInfo. On success the new text goes back under RESULT_CONTENT with the
 * type itself as the result code; on failure the screen stays open with the server's message.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.User;
import com.pelredex.service.UserInfoService;

public class DetailEditActivity extends Activity implements View.OnClickListener {

	public static final String RESULT_CONTENT = "content";

	private TextView tv_title = null;
	private EditText et_content = null;
	private TextView tv_title_cancel = null;
	private TextView tv_title_save = null;
	private View etClear = null;
	
	// 存取输入的数据
	private String content = "";
	private User userInfo = null;
	// 存放用户原有数据
	private String lastContent = null;
	// 字段类型
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailedit);
		tv_title = (TextView) findViewById(R.id.detailEdit_title_txt);
		et_content = (EditText) findViewById(R.id.detailEdit_et_content);
		tv_title_cancel = (TextView) findViewById(R.id.detailEdit_tv_title_left);
		tv_title_save = (TextView) findViewById(R.id.detailEdit_tv_title_right);
		etClear = findViewById(R.id.detailEdit_clear);

		tv_title_cancel.setOnClickListener(this);
		tv_title_save.setOnClickListener(this);
		etClear.setOnClickListener(this);

		// 读取用户信息
		userInfo = (User) getIntent().getSerializableExtra("user");

		// Defaults to 0, which matches no case, so the title and filter stay as laid out and
		// nothing is prefilled.
		type = getIntent().getIntExtra("type", 0);

		// 根据传入的type值来初始化
		switch (type) {
		case 1:
			tv_title.setText("昵称");
			// 限制输入的字符数
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			// 昵称为空则引导填写
			if (userInfo.getNickname().equals("null")) {
				et_content.setHint("输入昵称让你的朋友更容易记住你");
			} else {
				lastContent = userInfo.getNickname();
			}
			break;
		case 5:
			tv_title.setText("所在单位");
			// 限制输入的字符数
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			// 为空则引导填写
			if (userInfo.getCompany().equals("null")) {
				et_content.setHint("输入单位名称");
			} else {
				lastContent = userInfo.getCompany();
			}
			break;
		case 6:
			tv_title.setText("职位类别");
			// 限制输入的字符数
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			// 为空则引导填写
			if (userInfo.getPosition().equals("null")) {
				et_content.setHint("输入你的职位");
			} else {
				lastContent = userInfo.getPosition();
			}
			break;
		case 7:
			tv_title.setText("联系电话");
			// 限制输入的字符数
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
			// 不为空则显示原有电话
			if (!userInfo.getMobile().equals("null")) {
				lastContent = userInfo.getMobile();
			}
			break;
		case 8:
			tv_title.setText("电子邮箱");
			// 限制输入的字符数
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			// 为空则引导填写
			if (userInfo.getEmail().equals("null")) {
				et_content.setHint("输入你的邮箱");
			} else {
				lastContent = userInfo.getEmail();
			}
			break;
		case 9:
			tv_title.setText("个性签名");
			// 限制输入的字符数
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
			// 为空则引导填写
			if (userInfo.getSigntxt().equals("null")) {
				et_content.setHint("输入签名");
			} else {
				lastContent = userInfo.getSigntxt();
			}
		default:
			break;
		}
		
		// 如果有预存数据，则显示在EditText中
		if (lastContent != null) {
			et_content.setText(lastContent);
		}

		// 监听edittext焦点改变
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 当有焦点的时候，如果不为空，则显示清空按钮，没焦点时候一定不显示按钮
				if (hasFocus) {
					// Visibility is updated only when focus changes, not as the text changes while
					// typing.
					if (et_content.getText().length() > 0) {
						etClear.setVisibility(View.VISIBLE);
					}
				} else {
					// 失去焦点时，不显示清空按钮
					etClear.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消时，直接finish即可
		case R.id.detailEdit_tv_title_left:
			// Cancel reports RESULT_CANCELED with no data Intent.
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.detailEdit_tv_title_right:

			// 如果昵称为空,则消息提醒并使其不能退出
			if (type == 1 && et_content.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			content = et_content.getText().toString().trim();

			// 如果和原来数据相同,直接丢弃并returnCancel
			if (content.equals(lastContent)) {
				finish();
				break;
			}
			// Types 2 to 4 change nothing on the User but still reach the upload below.
			switch (type) {
			case 1:
				userInfo.setNickname(content);
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				userInfo.setCompany(content);
				break;
			case 6:
				userInfo.setPosition(content);
				break;
			case 7:
				userInfo.setMobile(content);
				break;
			case 8:
				userInfo.setEmail(content);
				break;
			case 9:
				userInfo.setSigntxt(content);
				break;
			default:
				break;
			}

			UserInfoService.UpdateUserInfo(userInfo,
					new UserInfoService.UpdateSuccessCallback() {

						@Override
						public void onSuccess(String info) {
							Toast.makeText(DetailEditActivity.this, "保存成功",
									Toast.LENGTH_SHORT).show();
							// 保存成果
							Intent returnContent = new Intent();
							// 把修改后的content放入此intent
							returnContent.putExtra(RESULT_CONTENT, content);
							// The result code is the field type rather than RESULT_OK, which lets
							// the caller tell which field the returned text belongs to.
							setResult(type, returnContent);
							finish();
						}
					}, new UserInfoService.UpdateFailCallback() {
						@Override
						public void onFail(String info) {
							// 若上传失败，则弹出toast
							Toast.makeText(DetailEditActivity.this, info,
									Toast.LENGTH_SHORT).show();
						}
					});
			break;

		case R.id.detailEdit_clear:
			// 清空
			et_content.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detail_edit, menu);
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

}
