/*
 * Shows the province names from the province string array as a list. When one is tapped, it writes
 * that name into the User passed under the "user" extra and sends the user to
 * UserInfoService.UpdateUserInfo. Only the success callback returns a result: it hands the chosen
 * name back under EXTRA_PROVINCE with this class's RESULT_OK and closes the screen. On failure the
 * screen stays open with the server's message, so the user can pick again, and the back item
 * closes without setting a result.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelredex.entity.User;
import com.pelredex.service.UserInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetailDistrictActivity extends Activity {

	/**
	 * @param userInfo
	 *            从编辑器传入的用户信息
	 * @param data
	 *            存放省的键值对
	 * @param listView
	 *            List
	 * @param content
	 *            获取成功，返回的省
	 * @param RESULT_OK
	 *            成功标志
	 * @param EXTRA_PROVINCE
	 *            成功后返回的信息
	 */
	// 声明变量
	private ListView listView;
	private User userInfo = null;
	/**
	 * Holds the last tapped province. It is a field rather than a local so the success callback,
	 * which runs later, can put it in the result Intent.
	 */
	private String content = "";
	public static String EXTRA_PROVINCE = "province";
	public static int RESULT_OK = 1;

	/**
	 * One map per province with the single key "content", the shape SimpleAdapter needs to bind
	 * that key to each row's title TextView.
	 */
	private List<HashMap<String, Object>> data = null;
	private String[] arrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_district);
		listView = (ListView) findViewById(R.id.detail_district_list_content);

		userInfo = (User) getIntent().getSerializableExtra("user");

		// 取出string中的省
		Resources res = getResources();
		arrays = res.getStringArray(R.array.province);

		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < arrays.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 逐个存放省
			map.put("content", arrays[i]);
			data.add(map);
		}
		// Reuses the industry content row layout; the "content" key fills
		// cell_detail_content_tv_title in each row.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.cell_detail_industry_content,
				new String[] { "content" },
				new int[] { R.id.cell_detail_content_tv_title });
		listView.setAdapter(adapter);

		// 点击返回修改地区的页面
		findViewById(R.id.detail_district_Item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 点击某个省,取出这个省的String
				HashMap<String, Object> map = data.get(position);

				// The list position indexes data directly, because data was built in the same
				// order as the string array.
				content = map.get("content").toString();
				Log.i("iep", content);
				// 修改地区信息
				userInfo.setDistrict(content);
				// 保存至远程数据库
				UserInfoService.UpdateUserInfo(userInfo,
						new UserInfoService.UpdateSuccessCallback() {

							@Override
							public void onSuccess(String info) {
								Toast.makeText(DetailDistrictActivity.this,
										"保存成功", Toast.LENGTH_SHORT).show();
								// 保存成果
								Intent getDistrict = new Intent();
								// 把修改后的content放入此intent
								getDistrict.putExtra(EXTRA_PROVINCE, content);
								// RESULT_OK here is this class's own static field with the value
								// 1, so the caller must compare against
								// DetailDistrictActivity.RESULT_OK.
								setResult(RESULT_OK, getDistrict);
								finish();
							}
						}, new UserInfoService.UpdateFailCallback() {
							@Override
							public void onFail(String info) {
								// 若上传失败，则弹出toast
								Toast.makeText(DetailDistrictActivity.this,
										info, Toast.LENGTH_SHORT).show();
							}
						});

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_district, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything; other items go to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
