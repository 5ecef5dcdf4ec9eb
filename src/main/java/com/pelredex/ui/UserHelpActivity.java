/*
 * Hosts MyPublishHelpListFragment in this activity and passes the launching Intent's extras to it
 * as fragment arguments. A back item closes the activity.
 */
package com.pelredex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class UserHelpActivity extends FragmentActivity {

	private FragmentManager fragManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help);
		
		// May be null when the launcher supplied no extras. The fragment then gets null arguments.
		Bundle bundle = getIntent().getExtras();
		Fragment mpHelpFragment = new MyPublishHelpListFragment();
		mpHelpFragment.setArguments(bundle);
		
		// Added on the first onCreate only; on recreation the system restores the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.user_help_ll_fragmentcontent, mpHelpFragment).commit();
		}
		
		// The only handled id is the back item, which ends the activity.
		findViewById(R.id.user_help_iv_Item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.user_help_iv_Item:
					UserHelpActivity.this.finish();
					break;

				default:
					break;
				}
			}
		});
		
	}

}
