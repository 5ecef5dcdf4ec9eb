/*
 * Shows the user's collected shares as a paged list with pull-to-refresh, loading more at the
 * bottom, tap-to-open details and long-press delete, all backed by CollectService callbacks.
 * onCreateView loads page 1 through getShares, which appends each page and advances pagenum.
 * refresh reloads page 1 and replaces the rows. The isLoading, isEnd and pagenum fields are shared
 * by the scroll listener, the pull listener and both load methods so that one list request runs at
 * a time. Detail screens are started through the parent fragment, and their results patch single
 * adapter rows in onActivityResult instead of reloading the list.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.DelDialog;
import com.pelredex.component.RefreshableView;
import com.pelredex.component.RefreshableView.PullToRefreshListener;
import com.pelredex.entity.SendCollect;
import com.pelredex.entity.SendShare;
import com.pelredex.entity.Share;
import com.pelredex.service.CollectService;
import com.pelredex.service.CollectService.CollectFailCallback;
import com.pelredex.service.CollectService.CollectSuccessCallback;
import com.pelredex.service.CollectService.GetCollectFailCallback;
import com.pelredex.service.CollectService.GetCollectSuccessCallback;
import com.pelredex.utils.Config;

import java.util.List;

public class MyCollectShareFragment extends Fragment {
	/**
	 * Read from the arguments in onAttach and sent with every service call; onItemClick compares
	 * it with the share owner to choose the detail screen.
	 */
	String userid="";
	private ListView listView =null;
	private TextView tvEmptey = null;
	private RefreshableView refreshableView = null;
	/**
	 * Next page to request: set to 1 when the view is created, incremented after each successful
	 * getShares, and set to 2 after a refresh because page 1 is then on screen.
	 */
	int pagenum = 0;
	CollectAdapter adapter = null;
	/**
	 * True from the start of a request until its callback runs; while it is set, the scroll loader
	 * and the pull refresh start nothing new.
	 */
	private boolean isLoading = true;
	/**
	 * Set when a page returns fewer rows than Config.LISTPAGESIZE; if the size were 10 and 7 rows
	 * came back, scrolling to the bottom would stop requesting pages.
	 */
	private boolean isEnd = false;
	private ProgressBar progressbar;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_SHAREDETAIL = 53;
	public static final int REQUEST_MYSHAREDETAIL = 54;
	public static final int REQUEST_PUBLISH = 55;
	/**
	 * Adapter position of the last long-pressed row, read when the dialog's delete is tapped.
	 */
	private int currentPos = -1;
	/** 删除确认对话框*/
	private DelDialog dialog = null;
	private Context context = null;
	@Override
	public void onAttach(Activity activity){
		// The fragment must be created with an arguments bundle, because getArguments() is
		// dereferenced here.
		userid=getArguments().getString("userid");
		context = activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restarts paging each time the view is rebuilt, so the first getShares asks for page 1.
		pagenum = 1;
		//1.关联xml
		View view = inflater.inflate(R.layout.listview_fragment, null);		
		listView = (ListView) view.findViewById(R.id.listview_lv_content);
		tvEmptey = (TextView) view.findViewById(R.id.listview_tv_empty);
		adapter = new CollectAdapter(getActivity());
		refreshableView = (RefreshableView) view.findViewById(R.id.list_refresh_view);
		progressbar = (ProgressBar) view.findViewById(R.id.list_progress_bar);
		//2.绑定adapter
		listView.setAdapter(adapter);
		//3.加载数据
		isLoading = true;
		refreshableView.updateHeaderView();
		getShares();
		//4.设置控件事件
		//点击事件
		listView.setOnItemClickListener(new ListViewItemClickListener());
		//长按事件
		listView.setOnItemLongClickListener(new ListViewItemLongClickListener());
		//监听滚动事件
		listView.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					// An empty list also counts as the bottom, so an idle scroll on an empty list
					// retries loading.
					if(reachBottom() && !isLoading && !isEnd){
						isLoading = true;
						progressbar.setVisibility(View.VISIBLE);
						getShares();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
		});
		//下拉刷新事件
		refreshableView.setOnRefreshListener(new PullToRefreshListener(){
			@Override
			public void onRefresh(){
				Log.i("iep","refresh");
				// A pull while a page loads is not sent: that page would land on the new list.
				if(isLoading){
					refreshableView.finishRefreshing();
					return;
				}
				// Clicks are turned back on by whichever refresh callback runs.
				listView.setClickable(false);
				refresh();
			}
		}, 118);

		return view;
	}
	/**
	 * Public way to reload page 1 with the header shown. delItem calls it after a failed delete so
	 * the row that was removed locally can return.
	 */
	public void viewRefresh(){
		refreshableView.updateHeaderView();
		refresh();
	}
	
	/**
	 * Returns true if the list is empty, or if the last adapter row is visible and its view's top
	 * lies within the list's height. For example, with 20 rows, first visible 12 and last visible
	 * 19, it checks child 7.
	 */
	public boolean reachBottom(){
		if(listView.getCount()==0){
			return true;
		}else if(listView.getLastVisiblePosition()==listView.getCount()-1){
			if(listView.getChildAt(listView.getLastVisiblePosition()-listView.getFirstVisiblePosition())!=null){
				if(listView.getChildAt(listView.getLastVisiblePosition()-listView.getFirstVisiblePosition()).getTop()<listView.getMeasuredHeight())
					return true;
				else
					return false;
			}else{
				return false;
			}
		}
		return false;
	}
	/**
	 * Only tells the server. The long-press handler has already removed the row from the adapter
	 * before this request returns.
	 */
	private void delItem(String contentid){
		CollectService.delCollect(userid, contentid, 2, new CollectSuccessCallback(){
			@Override
			public void onSuceess() {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
				.show();
			}}, new CollectFailCallback(){

				@Override
				public void onFail(String msg) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					viewRefresh();
				}
				
			});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SendShare share;
		Share shareItem;
		String shareid;
		String nickname;
		Boolean isCollected;
		Boolean isLiked;
		Log.i("iep",requestCode+" "+resultCode);
		switch (requestCode) {
		/**
		 * 收藏--最新帮助--分享详情页--返回：resultCode：2,已收藏：更新分享详情；未收藏：删除数据
		 */
		case REQUEST_SHAREDETAIL:
			// data must be non-null when the detail screen reports a change.
			if (resultCode == ShareDetailActivity.RESULT_CHANGE) {
				share = (SendShare) data.getSerializableExtra("sendshare");
				Log.i("iep","share changed");
				// A share that is still collected is updated in place, and one that is no longer
				// collected is removed from the list.
				if (share.isCollected()) {			//是否收藏
					adapter.updateData(share);
				} else {
					adapter.delData(share.getShareid());
				}
			}
			break;
		/**
		 * 收藏--我的最新帮助--分享详情页
		 */
		case REQUEST_MYSHAREDETAIL:
			if (resultCode == MyShareDetailActivity.RESULT_CHANGE) {
				shareItem = (Share) data.getSerializableExtra("share");
				nickname = data.getStringExtra("nickname");
				isCollected = data.getBooleanExtra("collected", false);
				isLiked = data.getBooleanExtra("liked", false);
				Log.i("iep", "share changed");
				if (isCollected) {
					// Rebuilds a SendShare from the returned Share plus the extra fields, so
					// updateData gets the same type as in the other case.
					SendShare sendShare = new SendShare(shareItem.getShareid(),
							shareItem.getShareuserid(), shareItem.getTitle(),
							shareItem.getContent(), shareItem.getPictures(),
							shareItem.getCommentnum(), shareItem.getLikenum(),
							shareItem.getCreatetime(),
							shareItem.getUpdatetime(), shareItem.getIsdel(),
							shareItem.getCollectnum(), nickname, isCollected,
							isLiked);
					adapter.updateData(sendShare);
				} else {
					adapter.delData(shareItem.getShareid());
				}
			} else if (resultCode == MyShareDetailActivity.RESULT_DELETE_SUC) {
				shareid = data.getStringExtra("shareid");
				adapter.delData(shareid);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//监听ListView的Item点击事件
	class ListViewItemClickListener implements OnItemClickListener {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			SendCollect collect = adapter.getItem(position);
			// Copies the collect row into a Share; only its id and owner are used below.
			Share share = new Share(collect.getContentid(),collect.getContentuserid(),
					collect.getTitle(),collect.getContent(),collect.getPictures(),
					collect.getCommentnum(),collect.getLikenum(),collect.getCreatetime(),
					collect.getUpdatetime(),collect.isIsdel(),collect.getCollectnum());
			
			if (share != null) {
				// A guest, or any share not owned by the user, opens ShareDetailActivity; the
				// user's own shares open MyShareDetailActivity.
				if (userid.equals("iepguest")||!share.getShareuserid().equals(userid)) {
					Intent intent = new Intent(getActivity(),ShareDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("shareid", share.getShareid());
					intent.putExtras(bundle);
					// Started through the parent fragment using the request codes handled in
					// onActivityResult.
					getParentFragment().startActivityForResult(intent, REQUEST_SHAREDETAIL);
				} else {
					Intent intent = new Intent(getActivity(),MyShareDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("shareid", share.getShareid());
					intent.putExtras(bundle);
					getParentFragment().startActivityForResult(intent, REQUEST_MYSHAREDETAIL);
				}

			}
		}

	}
	private void getShares(){
		// Hides the empty label while the request is in flight.
		tvEmptey.setVisibility(View.GONE);
		CollectService.getCollectList(userid, pagenum, Config.LISTPAGESIZE, 2, new GetCollectSuccessCallback(){

			@Override
			public void onSuccess(List<SendCollect> collects) {
				if(collects.size() >= Config.LISTPAGESIZE){
					isEnd = false;
				}else{
					isEnd = true;
				}
				refreshableView.finishRefreshing();
				listView.setClickable(true);
				progressbar.setVisibility(View.GONE);
				// Rows are appended and the page advances only on success.
				adapter.addAll(collects);
				pagenum++;
				isLoading = false;
				// The empty label depends on the whole adapter, not on this page alone.
				if(adapter.getCount()==0)
					tvEmptey.setVisibility(View.VISIBLE);
				else
					tvEmptey.setVisibility(View.GONE);	
			}}, new GetCollectFailCallback(){

				@Override
				public void onFail(String msg) {
					// A failure leaves pagenum unchanged, so the next bottom scroll asks for the
					// same page again.
					refreshableView.finishRefreshing();
					listView.setClickable(true);
					progressbar.setVisibility(View.GONE);
					isLoading = false;
					// After the fragment detaches, getActivity() is null, so the toast is skipped.
					if(getActivity()!=null)
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					if(adapter.getCount()==0)
						tvEmptey.setVisibility(View.VISIBLE);
					else
						tvEmptey.setVisibility(View.GONE);	
				}
				
			});
	}
	private void refresh(){
		isLoading = true;
		// Asks page 1 but keeps the old rows and pagenum until it arrives; no page load starts meanwhile.
		CollectService.getCollectList(userid, 1, Config.LISTPAGESIZE, 2, new GetCollectSuccessCallback(){

			@Override
			public void onSuccess(List<SendCollect> collects) {
				if(collects.size() >= Config.LISTPAGESIZE){
					isEnd = false;
				}else{
					isEnd = true;
				}
				// The old rows are cleared only once page 1 has arrived; a failed refresh keeps
				// them.
				adapter.clear();
				refreshableView.finishRefreshing();
				listView.setClickable(true);
				adapter.addAll(collects);
				pagenum = 2;
				isLoading = false;
				if(adapter.getCount()==0)
					tvEmptey.setVisibility(View.VISIBLE);
				else
					tvEmptey.setVisibility(View.GONE);	
			}}, new GetCollectFailCallback(){

				@Override
				public void onFail(String msg) {
					isLoading = false;
					refreshableView.finishRefreshing();
					listView.setClickable(true);
					if(getActivity()!=null)
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					if(adapter.getCount()==0)
						tvEmptey.setVisibility(View.VISIBLE);
					else
						tvEmptey.setVisibility(View.GONE);	
				}
				
			});
	}
	
	/** 监听listview item的长按事件*/
	class ListViewItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			Log.i("test","position="+position);
			// Long presses are ignored while the refresh header is active.
			if(!refreshableView.isRefresh()){
				currentPos = position;
				// A new dialog is built for each long press and kept in the field so the button
				// handlers can close it.
				dialog = new DelDialog(context, R.style.dialog);
				dialog.show();
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes(); 
				params.alpha = 0.8f; 
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				dialog.setCanceledOnTouchOutside(true);
				TextView tvCancel = (TextView) window.findViewById(R.id.dialog_cancel);
				TextView tvDelete = (TextView) window.findViewById(R.id.dialog_delete);
				tvDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The content id is read before delDataPos removes the row, because
						// removal shifts the later rows down into currentPos.
						delItem(adapter.getItem(currentPos).getContentid());
						adapter.delDataPos(currentPos);
						dialog.cancel();
					}
				});
				tvCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
			// Returning true consumes the long press so no item click follows.
			return true;
		}
		
	}
}
