/*
 * Shows mixed help and share search results in a pull-to-refresh list and turns gestures into
 * callbacks to the hosting activity. The activity, cast to OnSearchContentListener on attach,
 * hears about pulls through onPull and about the list settling at its end through onScroll. It
 * feeds rows back through addData, clearData and finishRefresh. onCreateView must run before those
 * calls, because it creates the list, adapter and refresh view they use. Tapping a row opens a
 * help or share detail screen chosen by the row's type, passing the user id read from the fragment
 * arguments.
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
import com.pelredex.entity.Help;
import com.pelredex.entity.SendHelpShare;
import com.pelredex.entity.Share;

import java.util.List;

public class SearchContentFragment extends Fragment{

	private ListView listView =  null;
	private SearchContentAdapter adapter =  null;
	private String userid =  "";
	private RefreshableView refreshableView =  null;
	/**
	 * Set in onAttach from the hosting activity, and every pull and bottom-reached event is
	 * forwarded to it.
	 */
	private OnSearchContentListener mListener = null;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException unless the activity implements
		// OnSearchContentListener. The fragment must also be given an arguments bundle before it
		// is attached, and a missing "userid" key leaves userid null.
		mListener = (OnSearchContentListener) activity;
		userid = getArguments().getString("userid");
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_fragment, container, false);
		this.listView = (ListView) view.findViewById(R.id.listview_lv_content);
		this.refreshableView = (RefreshableView) view.findViewById(R.id.list_refresh_view);
		this.adapter = new SearchContentAdapter(getActivity());
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new OnListViewClickListener());
		this.listView.setOnScrollListener(new OnListViewScrollListener());
		// A pull only notifies the activity, which reloads and then calls finishRefresh to end the
		// refresh state.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i("iep", "refresh");
				mListener.onPull();
			}
		}, 121);
		return view;
	}
	public void addData(List<SendHelpShare> data){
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
			// getChildAt takes an index among the visible children, so the absolute position is
			// offset by the first visible one: with first visible 5, last visible 9 and count 10,
			// this reads child 4.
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
			// The check runs only when scrolling comes to rest and only at the bottom, so the
			// activity gets one request per settle instead of one per frame, and the zero
			// arguments carry no position data.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				if(reachBottom()){
					mListener.onScroll(view, 0, 0, 0);
				}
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
			SendHelpShare data = adapter.getItem(position);
			// Type 1 opens HelpDetailActivity with a "helpid" extra, type 2 opens
			// ShareDetailActivity with a "shareid" extra, and any other type is ignored. Both also
			// pass the current userid.
			switch (data.getType()) {
			case 1:
				// The Help is built from the row's fields only so its id can be read for the
				// extra.
				Help help = new Help(data.getContentid(), data.getContentuserid(), data.getTitle(), 
						data.getContent(), data.getPictures(), data.getCommentnum(), data.getLikenum(),
						data.getCreatetime(), data.getUpdatetime(), data.isIsdel(), data.getCollectnum());
				if(help != null){
					Intent helpintent = new Intent(getActivity(), HelpDetailActivity.class);
					Bundle helpbundle = new Bundle();
					helpbundle.putString("userid", userid);
					helpbundle.putSerializable("helpid", help.getHelpid());
					helpintent.putExtras(helpbundle);	
					SearchContentFragment.this.startActivity(helpintent);
					
				}
				break;
			case 2:
				Share share = new Share(data.getContentid(), data.getContentuserid(), data.getTitle(), 
						data.getContent(), data.getPictures(), data.getCommentnum(), data.getLikenum(),
						data.getCreatetime(), data.getUpdatetime(), data.isIsdel(), data.getCollectnum());
				if(share != null){
					Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("shareid", share.getShareid());
					intent.putExtras(bundle);
					SearchContentFragment.this.startActivity(intent);
					
				}
				break;
			default:
				break;
			}
		}		
	}
}
