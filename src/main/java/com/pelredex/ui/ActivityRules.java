/*
 * Shows the static agreement text layout; the left title item is the only action and simply
 * finishes the activity.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

// 用户协议（注册规则）界面，纯文本
public class ActivityRules extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		findViewById(R.id.rules_Item_Left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
