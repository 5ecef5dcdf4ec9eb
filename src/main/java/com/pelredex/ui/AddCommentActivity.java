/*
 * Shows a text box for writing a comment and publishes it through CommentService. onCreate reads
 * the user ids, the parent id and the type from the intent. Pressing publish trims the text,
 * rejects it when it is empty, and sends it with a flag that says whether the commenter wrote the
 * content. On success the screen finishes with RESULT_SUCESS; on failure it shows the server
 * message and stays open.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelredex.service.CommentService;

public class AddCommentActivity extends Activity implements View.OnClickListener {
	/**
	 * These are the intent extra keys the caller uses to pass the reply target, the parent
	 * content, the content type and the content owner.
	 */
	public static String EXTRA_TOUSERID = "touserid";
	public static String EXTRA_PARENTID = "parentid";
	public static String EXTRA_TYPE = "type";
	public static final String EXTRA_CONTENTUSERID="contentuserid";
	public static int RESULT_SUCESS = 1;
	public static int RESULT_FAIL = 2;

	private String userid = "";
	private String touserid = "";
	private String content ="";
	private String parentid ="";
	private String contentuserid ="";
	private int  type;

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);

		findViewById(R.id.addComment_Item_Left).setOnClickListener(this);
		findViewById(R.id.addComment_Item_Publish).setOnClickListener(this);

		//获取数据

		userid = getIntent().getStringExtra("userid");
		touserid = getIntent().getStringExtra(EXTRA_TOUSERID);
		parentid = getIntent().getStringExtra(EXTRA_PARENTID);
		contentuserid = getIntent().getStringExtra(EXTRA_CONTENTUSERID);
		// type falls back to 0 when the caller does not pass it.
		type = getIntent().getIntExtra(EXTRA_TYPE,0);

		//绑定控件
		etContent  = (EditText) findViewById(R.id.addComment_et_content);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Consumes the settings item without doing anything else.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.addComment_Item_Left:
			finish();
			break;
		case R.id.addComment_Item_Publish:
			content = etContent.getText().toString().trim();
			if(content == null || content.equals("")){
				Toast.makeText(AddCommentActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			Boolean isauthor=false;
			// contentuserid must be passed, because equals is called on it; the author flag is
			// true only when the commenter owns the content.
			if(contentuserid.equals(userid)){
				isauthor = true;
			}
			// The author flag is sent as the string "true" or "false" through Boolean.toString.
			CommentService.publishComment(userid, parentid, type, content, touserid, isauthor.toString()
					,new CommentService.PublishCommentSuccessCallback(){

						@Override
						public void onSuccess(String msg) {
							Toast.makeText(AddCommentActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
							setResult(RESULT_SUCESS);
							finish();
						}
					},
					new CommentService.PublishCommentFailCallback() {

						@Override
						public void onFail(String msg) {
							// Keeps the typed text in place, so the user can send it again.
							Toast.makeText(AddCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
			break;
		}

	}
}
