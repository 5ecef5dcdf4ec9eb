/*
 * Shows a user's collected items in two swipeable pages, a help list and a share list, under a
 * pair of radio tabs. onAttach takes the menu listener and the user id from the host activity.
 * onCreateView then sizes a half-width underline, wires the tabs and header buttons, and builds
 * the pager, whose two child fragments receive that user id as arguments. Tab checks move the
 * pager and set the type passed to the publish screen, and page selection slides the underline.
 * Refresh requests and activity results from the host are forwarded to both children.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class MyCollectFragment extends Fragment {

	private OnMenuViewBackListener mListener;// fragment切换监听
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private ImageView ivBtottomLine = null;
	private int currIndex = 0;
	private int offset = 0;
	private int bottomLineWidth;
	private int position_one;
	public static final int num = 2;
	private int type = 0;
	String userid = "";

	private RadioGroup radioGroup;
	MyCollectHelpFragment collectHelp;
	MyCollectShareFragment collectShare;

	Resources resources;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycollect, container,
				false);
		radioGroup = (RadioGroup) view.findViewById(R.id.myCollect_rg);
		((RadioButton) radioGroup.findViewById(R.id.myCollect_rb_help)).setChecked(false);

		ivBottomLine = (ImageView) view
				.findViewById(R.id.myCollect_iv_bottom_line);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		// The underline spans one of the two tabs and slides by that same width between pages; on
		// a 1080-pixel-wide screen it is 540 pixels.
		bottomLineWidth = screenW / 2;
		params.width = bottomLineWidth;
		ivBottomLine.setLayoutParams(params);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.myCollect_rb_help:
							mPager.setCurrentItem(0);
							// type changes only on a tab check, not when the page is swiped, and
							// is sent to the publish screen as an extra.
							type = 0;
							break;
						case R.id.myCollect_rb_share:
							mPager.setCurrentItem(1);
							type = 1;
							break;
						default:
							break;
						}
					}
				});

		view.findViewById(R.id.myCollect_Item_Left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onMenuItemClick();
					
						}
					}
				});

		view.findViewById(R.id.myCollect_Item_Right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),PublishActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});

		// Must run after onAttach has set userid, because the bundle built there copies its value
		// at this moment.
		InitViewPager(view);

		return view;
	}

	/**
	 * Valid only after onCreateView, since both children are created in InitViewPager.
	 */
	public void viewRefresh() {
		collectHelp.viewRefresh();
		collectShare.viewRefresh();
	}

	/**
	 * The children start detail screens through getParentFragment(), so their results land here;
	 * both children get every result, and the help list acts only on its own request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		collectHelp.onActivityResult(requestCode, resultCode, data);
		collectShare.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnMenuViewBackListener) activity;
		} catch (ClassCastException e) {
			Log.i("iep", "myPublisg" + e.getMessage());
		}
		// Unlike the listener cast above, this cast is not caught, so the host must be a
		// MenuContentActivity.
		userid = ((MenuContentActivity) activity).getUserid();
	}

	private void InitViewPager(View parentView) {
		mPager = (ViewPager) parentView.findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		collectHelp = new MyCollectHelpFragment();
		collectShare = new MyCollectShareFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		collectHelp.setArguments(bundle);
		// Both children share one Bundle whose only entry is the user id.
		collectShare.setArguments(bundle);
		fragmentsList.add(collectHelp);
		fragmentsList.add(collectShare);

		mPager.setAdapter(new MyPublishFragmentAdapter(
				getChildFragmentManager(), fragmentsList));

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Only selection is handled; the two scroll callbacks do nothing.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				// Slides from x = bottomLineWidth back to 0; page 1 does the reverse.
				animation = new TranslateAnimation(bottomLineWidth, 0, 0, 0);

				break;
			case 1:
				animation = new TranslateAnimation(0, bottomLineWidth, 0, 0);

				break;

			}
			currIndex = position;
			if (animation != null) {
				// The view itself never moves, so fill-after keeps the line at its end point once
				// the 300 ms run finishes.
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}
		}
	}

}
