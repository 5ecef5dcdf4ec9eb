/*
 * Builds a grouped industry picker from the Industry map passed in a SerialzableMap under
 * "industry". Each Industry whose getType() is false becomes a header row, followed by every
 * Industry whose parent id equals the header's id. Tapping a row sets that id on the User from the
 * "user" extra and uploads it. On success the id itself is returned as the result code; on failure
 * the server message is shown and the screen stays open, while the back item returns
 * RESULT_CANCELED.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelredex.entity.Industry;
import com.pelredex.entity.SerialzableMap;
import com.pelredex.entity.User;
import com.pelredex.service.UserInfoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailIndustryActivity extends Activity {
	private DetailIndustryAdapter adapter;
	/**
	 * Shared with the adapter by reference, so a click position here indexes the same rows the
	 * list shows.
	 */
	private List<DetailIndustryAdapter.ListItems> mListItems = new ArrayList<DetailIndustryAdapter.ListItems>();

	private Map<Integer, Industry> industrys;
	private User userInfo;
	//返回的结果
	private int contentid;
	//用于返回结果
	public static final String RESULT_INDUSTRY = "industry";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_industry);
		ListView list = (ListView) findViewById(R.id.detail_industry_list_content);
		//取出Industry,User信息
		SerialzableMap map = (SerialzableMap)getIntent().getSerializableExtra("industry");
		userInfo = (User) getIntent().getSerializableExtra("user");

		//序列化的Industry信息
		industrys = map.getMap();
		
		adapter = new DetailIndustryAdapter(this, getLayoutInflater());

		// Header order follows the map's key iteration order. Children are found by rescanning the
		// whole map for each header, so they also appear in key order.
		for(Integer key : industrys.keySet()){
			Industry mIndustry = industrys.get(key);
			//如果是label，则放入 
			int id = mIndustry.getId();
			// Entries of type true are listed only under a matching header; one whose parent id
			// matches no header's id is never shown.
			if (!mIndustry.getType()) {
				DetailIndustryAdapter.ListItems item = adapter.new LabelItem(
						mIndustry);
				mListItems.add(item);
				
				//放入此label中的各content
				//找到此label下面的所有内容
				for (Integer j : industrys.keySet()) {
					Industry nIndustry = industrys.get(j);
					if(nIndustry.getParentid() == id){
						DetailIndustryAdapter.ListItems contentitem = adapter.new ContentItem(nIndustry);
						mListItems.add(contentitem);
					}
					

				}
			}
		}
		adapter.setmListItems(mListItems);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are disabled in the adapter, so clicks arrive only for content rows
				// and getContent() yields a child Industry.
				contentid =  mListItems.get(position).getContent().getId();
				//修改用户参数industry
				userInfo.setIndustry(contentid);
				//上传服务器
				UserInfoService.UpdateUserInfo(userInfo, new UserInfoService.UpdateSuccessCallback() {
					@Override
					public void onSuccess(String msg) {
						//返回内容
						setResult(contentid);
						finish();	
					}
				}, new UserInfoService.UpdateFailCallback() {
					@Override
					public void onFail(String msg) {
						Toast.makeText(DetailIndustryActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				});

				
			}
		});
		
		findViewById(R.id.detail_Industry_Item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//不做任何内容
				setResult(RESULT_CANCELED);
				finish();		
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
