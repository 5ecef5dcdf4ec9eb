/*
 * Shows user search results in a pull-to-refresh list and forwards gestures to the hosting
 * activity, which must implement OnSearchContentListener. A pull calls onPull, and every scroll
 * that comes to rest calls onScroll. The activity answers through addData, clearData and
 * finishRefresh, which rely on the views and adapter made in onCreateView. Tapping a user opens
 * that user's detail screen and waits for a result.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelredex.component.RefreshableView;
import com.pelredex.entity.User;

import java.util.List;

public class SearchUserFragment extends Fragment{

	/**
	 * Request code for the detail screen. Because the fragment itself starts the activity, the
	 * result comes back to this fragment with this code.
	 */
	public static int REQUEST_SEARCH = 6;
	
	private ListView listView =  null;
	private SearchUserAdapter adapter =  null;
	private String userid =  "";
	private OnSearchContentListener mListener = null;
	private RefreshableView refreshableView =  null;
	@Override
	public void onAttach(Activity activity) {
		this.mListener = (OnSearchContentListener) activity;
		// An arguments bundle must be set before attach, and the "userid" it holds is passed on to
		// each detail screen.
		this.userid = getArguments().getString("userid");
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_fragment, container, false);
		this.listView = (ListView) view.findViewById(R.id.listview_lv_content);
		this.refreshableView = (RefreshableView) view.findViewById(R.id.list_refresh_view);
		this.adapter = new SearchUserAdapter(getActivity());
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new OnListViewClickListener());
		this.listView.setOnScrollListener(new OnListViewScrollListener());
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i("iep", "refresh");
				mListener.onPull();
			}
		}, 120);
		return view;
	}
	
	public void addData(List<User> data){
		this.adapter.addList(data);
	}
	
	public void clearData(){
		this.adapter.clear();
	}
	public void finishRefresh(){
		this.refreshableView.finishRefreshing();
	}
	// True when the list is empty or its last item is visible inside the list
	public boolean reachBottom(){
		if(this.listView.getCount() == 0){
			return true;
		}
		if(this.listView.getLastVisiblePosition() == (this.listView.getCount()-1)){
			// The child index is relative to the first visible row: with first visible 0, last
			// visible 7 and count 8, this reads child 7.
			View last = this.listView.getChildAt(this.listView.getLastVisiblePosition() - this.listView.getFirstVisiblePosition());
			if(last != null){
				if(last.getTop() < this.listView.getMeasuredHeight()){
					return true;
				}
			}
		}
		return false;
	}

	class OnListViewScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No reachBottom check is made here, so the activity is told each time scrolling
			// stops, wherever the list rests.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				mListener.onScroll(view, 0, 0, 0);
			}
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	}
	
	class OnListViewClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			User data = adapter.getItem(position);
			Intent intent = new Intent(getActivity(), MyAttentionDetailActivity.class);
			intent.putExtra("userid", userid);
			// friendid is the tapped user's id, while userid is the searcher's own id from the
			// arguments.
			intent.putExtra("friendid", data.getUserid());
			SearchUserFragment.this.startActivityForResult(intent, REQUEST_SEARCH);
		}
		
	}
}
