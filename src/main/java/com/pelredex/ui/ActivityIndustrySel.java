/*
 * Lets the user pick an industry from a two-level list and saves the choice to their user record.
 * onCreate reads the industry map and the user from the launching intent, and initView then builds
 * one ViewPager page for each entry whose type is false. Each page holds a ListView of the entries
 * whose parentid equals that entry's id. Pages, titles and item lists share the same index n, so
 * the adapter, the tab titles and the click handler all look up the same page. Tapping a row sets
 * the user's industry and sends the update through UserInfoService; on success the screen finishes
 * with the industry id as the result code.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelredex.entity.Industry;
import com.pelredex.entity.SerialzableMap;
import com.pelredex.entity.User;
import com.pelredex.service.UserInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityIndustrySel extends Activity implements View.OnClickListener{
	private ViewPager      viewPager=null;
	private PagerTabStrip  pagerTabStrip = null;

	/**
	 * Maps a page index to its inflated page view; initView fills it and ViewPagerAdapter reads
	 * it.
	 */
	private Map<Integer,View> viewList = null;
	private List<String> titleList = null;

	/**
	 * Maps a page index to its second-level industries, in the same order as that page's list
	 * rows, so a row position maps straight to its Industry.
	 */
	private Map<Integer,List<Industry>> industryData= null;
	/**
	 * Holds the last page reported by onPageSelected and starts at 0 for the first page; the
	 * item-click lookup uses it to choose the page's data.
	 */
	private int pageIndex =0;
	
	
	private ViewPagerAdapter viewAdapter=null;
	
	private User userInfo;
	
	/**
	 * Holds every industry from the intent, keyed as the sender built it; both levels live in this
	 * one map and are told apart by type and parentid.
	 */
	private Map<Integer, Industry> industrys = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.industrysel);

		viewList = new HashMap<Integer,View>();
		titleList = new ArrayList<String>();
		industryData = new HashMap<Integer,List<Industry>>();
		
	
		// Both extras are needed: the map is read here, and userInfo is changed when a row is
		// chosen.
		SerialzableMap map = (SerialzableMap) getIntent().getSerializableExtra("industry");
		userInfo = (User)getIntent().getSerializableExtra("user");
		industrys = map.getMap();
	
		
		initView();
		findViewById(R.id.detail_Industry_Item).setOnClickListener(this);
	}

	private void initView() {
		//获得ViewPager 对象
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// PagerTabStrip 对象
		pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);

		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.activityTitle));  
		pagerTabStrip.setDrawFullUnderline(true);  
		pagerTabStrip.setTextSpacing(20);
		
		
		LayoutInflater inflater = getLayoutInflater();
		int n = 0;
		// Pages appear in the map's key iteration order, so the tab order follows that order and
		// is not sorted.
		Iterator piterator =industrys.keySet().iterator();

		//生成一级标签页
		while (piterator.hasNext()) {
			//遍历一级行业
			Industry mIndustry =industrys.get(piterator.next());
			int id = mIndustry.getId();
			// Only entries whose type is false become pages; the rest appear only as rows under
			// their parent.
			if(mIndustry.getType() == false){

				View view = inflater.inflate(R.layout.layout_listview, null);
				titleList.add(mIndustry.getName());

				ListView listView = (ListView)view.findViewById(R.id.list);
				List<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
				List<Industry> datalist =new ArrayList<Industry>();
				// Scans the whole map again for each page to collect its children, so the work
				// grows with pages times entries.
				Iterator iterator =industrys.keySet().iterator();
				while (iterator.hasNext()) {
					Industry nIndustry =industrys.get(iterator.next());
					if(nIndustry.getParentid() == id){//生成二级行业
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("content", nIndustry.getName());
						datalist.add(nIndustry);
						data.add(map);
						
					}
				}
				// n counts only the pages actually built, which keeps it equal to titleList's
				// index for the same page; for example, if the second key is a child entry, the
				// next top-level entry still gets n = 1.
				viewList.put(n,view);
				industryData.put(n, datalist);
				n++;
				SimpleAdapter adapter = new SimpleAdapter(this, data, 
						R.layout.cell_detail_industry_content, 
						new String[] { "content"}, 
						new int[] { R.id.cell_detail_content_tv_title});
				listView.setAdapter(adapter);	
			}
			
		}
		viewAdapter = new ViewPagerAdapter(viewList);
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageIndex =position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		

	}

	/**
	 * Serves pages from the shared index map. Each index always returns the same view object, so
	 * isViewFromObject can compare by identity.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private Map<Integer,View> mListViews;

		public ViewPagerAdapter(Map<Integer,View> mListViews) {

			this.mListViews = mListViews;

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view by position, which works because the map holds one fixed view per
			// index.
			container.removeView(mListViews.get(position));
		}

		@Override
		public int getItemPosition(Object object) { 
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position){
			// Colors the whole title with content_text_light; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
			// span from growing when text is inserted at either end.
			SpannableStringBuilder ssb = new SpannableStringBuilder(titleList.get(position));  
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.content_text_light));  
			ssb.setSpan(fcs, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			return ssb;
		}

		/**
		 * 返回将要显示的当前view 对象
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(mListViews.get(position));
			//设置感兴趣行业标签行业选择事件
			ListView listView = (ListView) mListViews.get(position).findViewById(R.id.list);
			
			
			// Sets the listener each time the page is instantiated, replacing the earlier one on
			// the same ListView.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					Log.i("iep","page="+pageIndex+" postion="+pos);
					// Finds the chosen industry by pageIndex and the row position pos in the lists
					// built by initView.
					Industry idata =industryData.get(pageIndex).get(pos);
					final int contentid =idata.getId();
					userInfo.setIndustry(contentid);
					//上传服务器
					UserInfoService.UpdateUserInfo(userInfo,
							
							new UserInfoService.UpdateSuccessCallback(){
						@Override
						public void onSuccess(String msg) {
							// Returns the chosen industry id as the result code, so the caller
							// reads the selection from resultCode rather than from an intent.
							setResult(contentid);
							finish();
						}
					},
					new UserInfoService.UpdateFailCallback() {
						@Override
						public void onFail(String msg) {	
							// On failure the screen stays open, so the user can pick again.
							Toast.makeText(ActivityIndustrySel.this, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}	
			});
			
			
			
			return mListViews.get(position);
		}
		
	
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Closes without setResult, so the caller gets the default result.
		case R.id.detail_Industry_Item:
			finish();
			break;
		
		}
		
	}

	
	
	
	

}
