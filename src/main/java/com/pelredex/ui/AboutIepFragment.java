/*
 * Shows the about page and forwards its two actions: the left title item hands control back to the
 * host menu, and the suggestion entry opens SuggestionActivity with the user id read from the host
 * at attach time.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 关于：简介文字，以及意见反馈入口（游客也可进入）
 */
public class AboutIepFragment extends Fragment implements View.OnClickListener {

	private OnMenuViewBackListener mListener;
	private String userid = "";

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnMenuViewBackListener and be a MenuContentActivity, or these
		// casts throw on attach.
		mListener = (OnMenuViewBackListener) activity;
		userid = ((MenuContentActivity) activity).getUserid();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		view.findViewById(R.id.about_Item_Left).setOnClickListener(this);
		view.findViewById(R.id.about_tv_suggestion).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_Item_Left:
			mListener.onMenuItemClick();
			break;
		case R.id.about_tv_suggestion:	//意见反馈
			Intent intent = new Intent(getActivity(), SuggestionActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		}
	}
}
