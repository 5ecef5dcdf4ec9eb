/*
 * A feedback form: it reads userid from the launching Intent and sends the trimmed text through
 * UserInfoService.updateAdvice. On success it closes; on failure it shows the server's message and
 * stays open. The back item closes without sending.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelredex.service.UserInfoService;

public class SuggestionActivity extends Activity implements View.OnClickListener{
	
	private String userid = "";
	private EditText etContent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_suggestion);
		
		// May be null if the launcher gave no "userid" extra. It is passed unchanged to
		// updateAdvice.
		this.userid = getIntent().getStringExtra("userid");
		
		etContent = (EditText) findViewById(R.id.suggestion_et_content);
		
		findViewById(R.id.suggestion_Item).setOnClickListener(this);
		findViewById(R.id.suggestion_submit).setOnClickListener(this);
		
		super.onCreate(savedInstanceState);
	}

	private void onSubmit(){
		// The text is trimmed, so input of only spaces counts as empty and is rejected with a
		// toast before any request is made.
		String content = etContent.getText().toString().trim();
		if(content.isEmpty()){
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		UserInfoService.updateAdvice(userid, content, new UserInfoService.AdviceSuccessCallback() {
			
			@Override
			public void onSuccess() {
				// Closes once the server has the feedback; a failure keeps the text and shows why.
				SuggestionActivity.this.finish();
			}
		}, new UserInfoService.AdviceFailCallback() {
			
			@Override
			public void onFail(String msg) {
				Toast.makeText(SuggestionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes without sending anything, even if text has been typed.
		case R.id.suggestion_Item:
			SuggestionActivity.this.finish();
			break;
		case R.id.suggestion_submit:
			this.onSubmit();
			break;
		default:
			break;
		}
	}
}
