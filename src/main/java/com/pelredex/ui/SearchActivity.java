/*
 * Runs a two-page search screen. A ViewPager holds a content-results fragment and a user-results
 * fragment, kept in step with a radio group and an underline that slides between the two halves of
 * the screen. Typing enough text fetches page 1, reaching the end of a list fetches the next page,
 * and a pull reloads page 1; all three paths share pagenum, isLoading and isEnd. Each
 * SearchService reply is applied to both fragments together, and isStale drops a reply whose text
 * no longer matches the box.
 */
package com.pelredex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.SendHelpShare;
import com.pelredex.entity.User;
import com.pelredex.service.SearchService;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FragmentActivity implements
		OnSearchContentListener {
	public static final int num = 2;
	private ImageView ivBottomLine;
	private int bottomLineWidth;

	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Tab页面列表
	private RadioGroup radioGroup;
	private String userid="";
	private Fragment contentFragment,userFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid=getIntent().getStringExtra("userid");
		setContentView(R.layout.activity_search);

		radioGroup = (RadioGroup) findViewById(R.id.search_rg);
		((RadioButton) radioGroup.findViewById(R.id.search_rb_content))
				.setChecked(false);
		ivBottomLine = (ImageView) findViewById(R.id.search_iv_bottom_line);

		etSearch = (EditText) findViewById(R.id.search_et_title);
		tvCancel = (TextView) findViewById(R.id.search_tv_cancel);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		ViewGroup.LayoutParams params = ivBottomLine.getLayoutParams();
		// Both values are half the screen width, since num is 2. On a 1080-pixel screen the
		// underline is 540 pixels wide and slides 540 pixels between tabs.
		bottomLineWidth = screenW / 2;
		params.width = screenW / num;
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivBottomLine.setLayoutParams(params);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The pager and the radio group update each other. RadioGroup.check on the
						// button already checked does nothing, so the exchange ends after one
						// round.
						switch (checkedId) {
						case R.id.search_rb_content:
							mPager.setCurrentItem(0);
							break;
						case R.id.search_rb_user:
							mPager.setCurrentItem(1);
							break;
						}
					}

				});
		etSearch.addTextChangedListener(mWatcher);
		initViewPager();
	}

	private EditText etSearch = null;
	private TextView tvCancel = null;

	private int currIndex = 0;
	private int offset = 0;// 偏移量
	private boolean isEnd = false;
	private boolean isLoading = false;

	private int pagenum = 0;

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		contentFragment = new SearchContentFragment();
		userFragment = new SearchUserFragment();
	
		// Both fragments get the same Bundle, which carries the userid read from the launching
		// Intent.
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		contentFragment.setArguments(bundle);
		userFragment.setArguments(bundle);
		fragmentsList.add(contentFragment);
		fragmentsList.add(userFragment);
		mPager.setAdapter(new MyPublishFragmentAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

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
				// For page 0 the underline slides from the right half back to x 0; for page 1 it
				// slides from 0 to the right half.
				animation = new TranslateAnimation(bottomLineWidth, 0, 0, 0);
				radioGroup.check(R.id.search_rb_content);
				break;
			case 1:
				animation = new TranslateAnimation(0, bottomLineWidth, 0, 0);
				radioGroup.check(R.id.search_rb_user);
				break;

			}
			currIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}
		}

	}

	TextWatcher mWatcher = new TextWatcher() {
		private CharSequence text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			text = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// text is the whole untrimmed box content saved by onTextChanged. Each change that
			// reaches Config.SEARCHLENGTH characters restarts at page 1 and empties both lists
			// before fetching.
			if (text.length() >= Config.SEARCHLENGTH) {
				pagenum = 1;
				isLoading = true;
				((SearchUserFragment) userFragment).clearData();
				((SearchContentFragment) contentFragment).clearData();
				getContents();
			}
		}

	};

	/**
	 * Fetches page pagenum for the trimmed box text; nothing is sent when the trimmed text is
	 * empty.
	 */
	private void getContents() {
		String searchText = etSearch.getText().toString().trim();
		if (!searchText.isEmpty() && searchText != null) {
			SearchService.getSearch(searchText, pagenum, Config.LISTPAGESIZE,
					new SearchService.GetSearchSuccessCallback() {

						@Override
						public void onSuccess(List<User> userlist,
								List<SendHelpShare> contentlist) {
							// A reply for a text no longer searched changes nothing.
							if (isStale(searchText)) {
								return;
							}
							// Non-empty pages are appended to each fragment's list, after the
							// earlier pages it already shows.
							if (userlist.size() > 0) {
								((SearchUserFragment) userFragment)
										.addData(userlist);
							}
							if (contentlist.size() > 0) {
								((SearchContentFragment) contentFragment)
										.addData(contentlist);
							}
							// The end is reached only when both lists come back short. With a page
							// size of 10, 3 users and 10 contents keep isEnd false, because more
							// contents may follow.
							if (userlist.size() < Config.LISTPAGESIZE && contentlist.size() < Config.LISTPAGESIZE) {
								isEnd = true;
							} else {
								isEnd = false;
							}
							// pagenum now names the next page to ask for.
							pagenum++;
							isLoading = false;
						}
					}, new SearchService.GetSearchFailCallback() {

						@Override
						public void onFail(String msg) {
							// A stale failure returns without clearing isLoading or showing the
							// error.
							if (isStale(searchText)) {
								return;
							}
							isLoading = false;
							Toast.makeText(SearchActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Loads the next page once the last row is on screen, for example first visible 5 plus 10
		// visible equals a total of 15. isLoading keeps repeated scroll callbacks from sending the
		// same page twice, and isEnd stops requests after a short page.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& !isLoading && !isEnd) {
			isLoading = true;
			getContents();
		}
	}

	@Override
	public void onPull() {
		// A pull while a page loads is not sent; pagenum moves back to 1 only when page 1 arrives.
		if (isLoading) {
			// The refresh indicator still has to be ended, even though no request is sent.
			finishRefresh();
			return;
		}
		String searchText = etSearch.getText().toString().trim();
		if (!searchText.isEmpty() && searchText != null) {
			isLoading = true;
			// Always asks for page 1, whatever pagenum is, so the lists are rebuilt from the
			// start.
			SearchService.getSearch(searchText, 1, Config.LISTPAGESIZE,
					new SearchService.GetSearchSuccessCallback() {

						@Override
						public void onSuccess(List<User> userlist,
								List<SendHelpShare> contentlist) {
							// A stale reply ends the refresh indicator but leaves the lists and
							// the paging state untouched.
							if (isStale(searchText)) {
								finishRefresh();
								return;
							}
							((SearchUserFragment) userFragment).clearData();
							((SearchContentFragment) contentFragment)
									.clearData();
							// The lists were emptied just above only after page 1 arrived, so a
							// failed or stale pull keeps the old results on screen.
							if (userlist.size() > 0) {
								((SearchUserFragment) userFragment)
										.addData(userlist);
							}
							if (contentlist.size() > 0) {
								((SearchContentFragment) contentFragment)
										.addData(contentlist);
							}
							if (userlist.size() < Config.LISTPAGESIZE && contentlist.size() < Config.LISTPAGESIZE) {
								isEnd = true;
							} else {
								isEnd = false;
							}
							// Page 1 is now shown, so the next scroll fetch asks for page 2.
							pagenum = 2;
							isLoading = false;
							finishRefresh();
						}
					}, new SearchService.GetSearchFailCallback() {

						@Override
						public void onFail(String msg) {
							if (isStale(searchText)) {
								finishRefresh();
								return;
							}
							isLoading = false;
							finishRefresh();
							Toast.makeText(SearchActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/** A reply for a text no longer in the search box is stale: a newer search is under way. */
	private boolean isStale(String searchText) {
		// The comparison is exact on trimmed text, so retyping the same text makes an older reply
		// count as current again.
		return !searchText.equals(etSearch.getText().toString().trim());
	}

	/**
	 * Ends the refresh on both fragments, since the pull may have come from either page.
	 */
	private void finishRefresh() {
		((SearchUserFragment) userFragment).finishRefresh();
		((SearchContentFragment) contentFragment).finishRefresh();
	}

}
