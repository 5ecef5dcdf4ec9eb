/*
 * Lets the user pick up to PublishActivity.MAX_PIC_NUM pictures from external storage and returns
 * their absolute paths. onCreate first seeds the selection with the paths passed in
 * EXTRA_HASSELPIC. It then walks the storage tree recursively, collects .jpg, .jpeg and .png
 * files, sorts them newest first, and shows them in a grid whose check boxes mirror the `selected`
 * list. Tapping a cell toggles its path. OK returns the list under EXTRA_SELECTED with RESULT_OK,
 * and back returns RESULT_CANCELED with no data.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从存储卡中选择图片（最多PublishActivity.MAX_PIC_NUM张），返回所选图片的路径
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener {

	/**
	 * Key under which the chosen paths are returned.
	 */
	public static final String EXTRA_SELECTED = "intent_selected_picture";
	/**
	 * Absolute paths in the order they were chosen; paths passed in count toward the limit like
	 * new ones.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private List<File> pictures = new ArrayList<File>();
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		@SuppressWarnings("unchecked")
		ArrayList<String> has = (ArrayList<String>) getIntent().getSerializableExtra(PublishActivity.EXTRA_HASSELPIC);
		if (has != null) {
			// Seeding keeps earlier choices checked, and they are returned again unless the user
			// unticks them.
			selected.addAll(has);
		}
		// 遍历存储卡，最新的在前
		find(Environment.getExternalStorageDirectory());
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing b before a sorts by modification time, descending.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		GridView grid = (GridView) findViewById(R.id.selectPic_gv);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position).getAbsolutePath();
				// Removing a path is always allowed, even at the limit. A new path is refused with
				// a toast once the count reaches the maximum: with a limit of 3 and 3 chosen, a
				// fourth tap only shows the message.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= PublishActivity.MAX_PIC_NUM) {
					Toast.makeText(SelectPictureActivity.this,
							"最多选择" + PublishActivity.MAX_PIC_NUM + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				// Redraws the grid so every cell's check box is rebound from `selected`.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.selectPic_tv_back).setOnClickListener(this);
		findViewById(R.id.selectPic_tv_ok).setOnClickListener(this);
	}

	/**
	 * Depth-first scan that appends matches to `pictures`. listFiles returns null for unreadable
	 * directories, and those are skipped.
	 */
	private void find(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing makes the extension test case-insensitive, so IMG.JPG is collected.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				find(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(f);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectPic_tv_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.selectPic_tv_ok:	//完成
			Intent intent = new Intent();
			// The ArrayList goes in as a Serializable extra, matching how the incoming list is
			// read with getSerializableExtra.
			intent.putExtra(EXTRA_SELECTED, selected);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are recycled, and both the image and the check state are set on every
				// bind, so a reused cell never keeps the previous picture's state.
				convertView = getLayoutInflater().inflate(R.layout.cell_select_picture, parent, false);
			}
			String path = pictures.get(position).getAbsolutePath();
			ImageView iv = (ImageView) convertView.findViewById(R.id.cell_selectPic_iv);
			ImageLoader.getInstance().displayImage("file://" + path, iv);
			((CheckBox) convertView.findViewById(R.id.cell_selectPic_cb)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
