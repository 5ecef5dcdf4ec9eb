// Stand-in for the fireking image-browser library (no registry serves it): a small working replacement.
package org.fireking.app.imagelib.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 浏览图片（"images"，从"position"开始），"isdel"时可删除；返回时以"M_LIST"带回剩下的图片
 */
public class ImageBrowserActivity extends Activity {

	private ArrayList<String> images = new ArrayList<String>();
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unchecked")
		ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("images");
		if (list != null) {
			images.addAll(list);
		}
		// 库没有资源，界面用代码生成
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF000000);
		LinearLayout bar = new LinearLayout(this);
		TextView back = button("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (getIntent().getBooleanExtra("isdel", false)) {
			TextView del = button("删除");
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (images.isEmpty()) {
						return;
					}
					images.remove(pager.getCurrentItem());
					pager.getAdapter().notifyDataSetChanged();
					// 删完了就返回
					if (images.isEmpty()) {
						back();
					}
				}
			});
			bar.addView(del);
		}
		root.addView(bar);
		pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ImageBrowserActivity.this);
				// 大图按比例缩小解码
				String path = images.get(position);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1280);
				opts.inJustDecodeBounds = false;
				iv.setImageBitmap(BitmapFactory.decodeFile(path, opts));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private TextView button(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextColor(0xFFFFFFFF);
		tv.setTextSize(16);
		tv.setPadding(30, 30, 30, 30);
		return tv;
	}

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("M_LIST", images);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
