/*
 * Shows a three-page introduction built entirely in code with no layout file. A ViewPager's
 * adapter builds a centred text page for each PAGES entry and adds a start button on the last
 * page. The button and the back key both set Config.RESULT_OK before finishing, so the caller sees
 * the same result whichever way the user leaves.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredex.utils.Config;

// 首次启动的引导页，结束时返回Config.RESULT_OK
public class PagerLoaderActivity extends Activity {
	/**
	 * Each entry is one page: its heading, then the text after the line break; the page count is
	 * the array's length.
	 */
	private static final String[] PAGES = { "求助\n遇到难题，发布求助，大家帮你出主意",
			"分享\n分享经验与图片，评论、点赞、收藏",
			"关注\n关注感兴趣的人，消息及时提醒" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own view, because instantiateItem returns the
				// LinearLayout it adds.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				LinearLayout page = new LinearLayout(PagerLoaderActivity.this);
				page.setOrientation(LinearLayout.VERTICAL);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(Color.WHITE);
				TextView tv = new TextView(PagerLoaderActivity.this);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);
				tv.setText(PAGES[position]);
				page.addView(tv);
				// 最后一页的按钮结束引导
				if (position == PAGES.length - 1) {
					Button btn = new Button(PagerLoaderActivity.this);
					btn.setText("开始使用");
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setResult(Config.RESULT_OK);
							finish();
						}
					});
					page.addView(btn);
				}
				// The page must be added to the container here and removed in destroyItem, or the
				// pager would show nothing or keep stale pages.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}

	@Override
	public void onBackPressed() {
		// 返回键同样结束引导，MainActivity才会进入主界面
		setResult(Config.RESULT_OK);
		// The result is set before super.onBackPressed finishes the activity, so it is already in
		// place when the activity closes.
		super.onBackPressed();
	}
}
