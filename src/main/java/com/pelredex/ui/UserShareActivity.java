/*
 * Shows a share-list fragment in a container layout and closes itself when a header image is
 * tapped. onCreate hands the launching intent's extras to a new MyPublishShareListFragment and
 * adds that fragment only on a fresh start.
 */
package com.pelredex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class UserShareActivity extends FragmentActivity {

	private FragmentManager fragManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_share);

		Intent intent = getIntent();
		// getExtras returns null when the intent has no extras, so the fragment may get null
		// arguments.
		Bundle bundle = intent.getExtras();
		// A new fragment is built on every onCreate, but after recreation it is never added.
		Fragment userShareFragment = new MyPublishShareListFragment();
		userShareFragment.setArguments(bundle);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added on the first onCreate only; on recreation the system restores the fragment.
		if (savedInstanceState == null) {
			ft.add(R.id.user_share_ll_fragmentcontent, userShareFragment).commit();
		}

		findViewById(R.id.user_share_iv_Item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the header image has this listener, so this case always matches.
				switch (v.getId()) {
					case R.id.user_share_iv_Item:
						finish();
						break;
				}

			}
		});
	}
}
