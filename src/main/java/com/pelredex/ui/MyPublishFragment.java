/*
 * Shows the user's own posts on two swipeable pages, helps on page 0 and shares on page 1, held as
 * child fragments of this fragment. The ViewPager and the RadioGroup are kept in step. A swipe
 * checks the matching radio button and slides a half-screen underline from the old page to the new
 * one, and a check moves the pager. The `type` field remembers the current page and serves both as
 * the start offset of the next underline animation and as the post type handed to PublishActivity.
 * onAttach must run before onCreateView, because it supplies the userid that the child pages
 * receive.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.util.ArrayList;

// 我的发布：求助(第0页)与分享(第1页)，子页嵌套在本Fragment中
public class MyPublishFragment extends Fragment {
	/**
	 * onActivityResult compares against this code to decide whether to refresh both pages after a
	 * publish.
	 */
	public static final int REQUEST_PUBLISH = 5; // 请求码 发布，避开子页的3、4

	private OnMenuViewBackListener mListener; // 菜单回调
	private ViewPager mPager;
	private RadioGroup radioGroup;
	private ImageView ivBottomLine; // 下划线
	private int bottomLineWidth;
	private int type = 0; // 当前页，0求助 1分享
	private String userid = "";
	private MyPublishHelpListFragment publishHelp;
	private MyPublishShareListFragment publishShare;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnMenuViewBackListener and must also be a
		// MenuContentActivity (next line), otherwise these casts throw ClassCastException.
		mListener = (OnMenuViewBackListener) activity;
		userid = ((MenuContentActivity) activity).getUserid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypublish, container, false);
		// 下划线占半屏，随页面滑动
		ivBottomLine = (ImageView) view.findViewById(R.id.myPublish_iv_bottom_line);
		// There are exactly two tabs, so the line is half the screen width; on a 1080 px wide
		// screen it is 540 px, and page 1's offset is 540.
		bottomLineWidth = getResources().getDisplayMetrics().widthPixels / 2;
		ivBottomLine.getLayoutParams().width = bottomLineWidth;
		radioGroup = (RadioGroup) view.findViewById(R.id.myPublish_rg);
		mPager = (ViewPager) view.findViewById(R.id.myPublish_vPager);

		// 两个子页，参数只有userid（reference默认为发布）
		publishHelp = new MyPublishHelpListFragment();
		publishShare = new MyPublishShareListFragment();
		// Both pages share this one Bundle, which holds only the userid read in onAttach.
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		publishHelp.setArguments(bundle);
		publishShare.setArguments(bundle);
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(publishHelp);
		fragmentsList.add(publishShare);
		// The child fragment manager nests the pages inside this fragment rather than in the
		// activity.
		mPager.setAdapter(new MyPublishFragmentAdapter(getChildFragmentManager(), fragmentsList));

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Slides from the previous page's offset to the new one: going from page 0 to page
				// 1 on a 1080 px screen moves X from 0 to 540.
				Animation animation = new TranslateAnimation(bottomLineWidth * type,
						bottomLineWidth * position, 0, 0);
				// The view itself never moves, so fill-after is what keeps the line at its end
				// position once the animation is over.
				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
				// `type` is updated only after the animation has read the old value as its start
				// offset.
				type = position;
				// Checking the button fires the radio listener below, which asks the pager for the
				// page it is already showing.
				radioGroup.check(position == 0 ? R.id.myPublish_rb_help : R.id.myPublish_rb_share);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every id other than the help button maps to page 1.
				mPager.setCurrentItem(checkedId == R.id.myPublish_rb_help ? 0 : 1);
			}
		});

		view.findViewById(R.id.myPublish_Item_Left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left item hands control back to the host through the menu callback.
				mListener.onMenuItemClick();
			}
		});
		// 发布当前页类型的内容
		view.findViewById(R.id.myPublish_Item_Right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PublishActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("type", type);
				// Started from the fragment rather than the activity, so the result arrives at
				// this fragment's onActivityResult; `type` is 0 or 1 for the page on view.
				startActivityForResult(intent, REQUEST_PUBLISH);
			}
		});
		return view;
	}

	/**
	 * Uses the child pages created in onCreateView, so it must not be called before that.
	 */
	public void viewRefresh() {
		publishHelp.viewRefresh();
		publishShare.viewRefresh();
	}

	/**
	 * 子页通过本Fragment启动详细页，结果转给两个子页，各按自己的请求码处理；发布成功则刷新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refresh happens only for this request code and only when one of the two
		// publish-success results comes back; every other result falls through untouched.
		if (requestCode == REQUEST_PUBLISH && (resultCode == PublishActivity.PUBISH_HELP_OK
				|| resultCode == PublishActivity.PUBISH_SHARE_OK)) {
			viewRefresh();
		}
		// Every result, including the publish one, goes to both pages, and each page filters by
		// its own request codes.
		publishHelp.onActivityResult(requestCode, resultCode, data);
		publishShare.onActivityResult(requestCode, resultCode, data);
	}
}
