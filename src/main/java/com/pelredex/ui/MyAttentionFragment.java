/*
 * Lists the users the signed-in user follows, page by page, with pull-to-refresh and loading on
 * scroll. pagenum holds the next page to fetch, isLoading blocks a second request while one is
 * out, and isEnd stops further pages once a short page arrives. getAttentions appends a page,
 * refreshdata replaces the list with page 1, and refresh clears the list first and then reuses
 * getAttentions. Tapping a row opens the detail screen, and a RESULT_CHANGE from it reloads from
 * page 1.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.RefreshableView;
import com.pelredex.entity.SendFriendly;
import com.pelredex.service.FriendlyService;
import com.pelredex.utils.Config;

import java.util.List;

public class MyAttentionFragment extends Fragment implements View.OnClickListener {
	private OnMenuViewBackListener mListener;
	private ListView listView = null;
	private String userid = "";
	private AttentionAdapter adapter = null;
	/**
	 * Next page number to request; onCreateView starts it at 1.
	 */
	private int pagenum = 0;
	private ProgressBar progressbar;
	/**
	 * Set when the last load returned fewer rows than Config.LISTPAGESIZE; it blocks scroll
	 * loading until a later load returns a full page.
	 */
	private boolean isEnd = false;
	private boolean isLoading = false;
	private RefreshableView refreshableView = null;
	private TextView tvEmpty = null;
	private static final int REQUESR_ATTENTION = 5;

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnMenuViewBackListener and be a MenuContentActivity, or these
		// casts throw ClassCastException; userid is taken from it before any view is built.
		mListener = (OnMenuViewBackListener) activity;
		userid = ((MenuContentActivity) activity).getUserid();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myattention, container,
				false);
		listView = (ListView) view.findViewById(R.id.myAttion_lv_list);

		refreshableView = (RefreshableView) view
				.findViewById(R.id.attention_refresh_view);

		tvEmpty = (TextView) view.findViewById(R.id.attention_tv_empty);

		view.findViewById(R.id.attention_Item_Left).setOnClickListener(this);

		progressbar = (ProgressBar) view.findViewById(R.id.list_progress_bar);
		adapter = new AttentionAdapter(this.getActivity());
		listView.setAdapter(adapter);
		// The first page is marked as loading before the request, so a pull or scroll in the
		// meantime sends nothing.
		isLoading = true;
		pagenum = 1;

		refreshableView.updateHeaderView();
		getAttentions();
		listView.setOnScrollListener(new ListViewOnScrollListener());
		// 绑定监听
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {

					@Override
					public void onRefresh() {
						Log.i("iep", "refresh");
						// A pull while a page loads is not sent.
						if (isLoading) {
							refreshableView.finishRefreshing();
							return;
						}
						refreshdata();

					}
				}, 112);

		return view;
	}

	/**
	 * Public entry for the host: shows the refresh header and reloads page 1.
	 */
	public void viewRefresh() {
		refreshableView.updateHeaderView();
		refreshdata();
	}

	private void refreshdata() {
		// The adapter is cleared only on success, so the old list stays visible when a refresh
		// fails, and pagenum stays with it. No page load starts while page 1 is out.
		isLoading = true;
		FriendlyService.getAttentionList(1, Config.LISTPAGESIZE, userid,
				new FriendlyService.GetAttentionSuccessCallback() {

					@Override
					public void onSuccess(List<SendFriendly> attentionList) {

						// A full page means more may follow: with a page size of 10, 10 rows keep
						// isEnd false and 7 rows set it true.
						if (attentionList.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						adapter.clear();
						adapter.addList(attentionList);
						isLoading = false;
						// Page 1 is now shown, so the next scroll load asks for page 2.
						pagenum = 2;

						refreshableView.finishRefreshing();
						if (adapter.getCount() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					}
				}, new FriendlyService.GetAttentionFailCallback() {

					@Override
					public void onFail(String error) {
						isLoading = false;

						refreshableView.finishRefreshing();

						if (getActivity() != null) {
							Toast.makeText(MyAttentionFragment.this.getActivity(),
									error, Toast.LENGTH_SHORT).show();
						}

						if (adapter.getCount() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					}
				});
	}

	private void getAttentions() {
		FriendlyService.getAttentionList(pagenum, Config.LISTPAGESIZE, userid,
				new FriendlyService.GetAttentionSuccessCallback() {

					@Override
					public void onSuccess(List<SendFriendly> attentionList) {

						if (attentionList.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						progressbar.setVisibility(View.GONE);

						refreshableView.finishRefreshing();

						adapter.addList(attentionList);
						isLoading = false;
						// pagenum advances only on success, so a failed page is requested again on
						// the next scroll to the bottom.
						pagenum++;
						if (adapter.getCount() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					}
				}, new FriendlyService.GetAttentionFailCallback() {

					@Override
					public void onFail(String error) {
						progressbar.setVisibility(View.GONE);

						refreshableView.finishRefreshing();

						isLoading = false;

						if (getActivity() != null) {
							Toast.makeText(MyAttentionFragment.this.getActivity(),
									error, Toast.LENGTH_SHORT).show();
						}
						if (adapter.getCount() == 0) {
							tvEmpty.setVisibility(View.VISIBLE);
						} else {
							tvEmpty.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 滚动监听器
	 * 
	 */
	class ListViewOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& reachBottom()) {
				// Loads only when the list is idle at the bottom, no request is out and the last
				// page was full; isLoading is set before the call so repeated scroll events start
				// nothing.
				if (!isLoading && !isEnd) {
					isLoading = true;
					progressbar.setVisibility(View.VISIBLE);
					getAttentions();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	public boolean reachBottom() {
		// && binds tighter than ||, so an empty list counts as the bottom. Otherwise the last item
		// must be visible and its view's top must be above the list height: with first visible 12
		// and last visible 19 of 20 items, child 7 is checked.
		return listView.getCount() == 0
				|| listView.getLastVisiblePosition() == (listView.getCount() - 1)
				&& listView.getChildAt(listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition()) != null
				&& listView.getChildAt(
						listView.getLastVisiblePosition()
								- listView.getFirstVisiblePosition()).getTop() < listView
						.getMeasuredHeight();
	}

	/**
	 * listview条目点击监听器
	 * 
	 */
	class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			SendFriendly data = adapter.getItem(index);
			Intent intent = new Intent(getActivity(),
					MyAttentionDetailActivity.class);
			intent.putExtra("userid", userid);
			// The isfriend extra is not set, so the detail screen reads false and asks the server
			// for the follow state.
			intent.putExtra("friendid", data.getFriendid());
			startActivityForResult(intent, REQUESR_ATTENTION);
		}

	}

	/**
	 * Unlike refreshdata, this empties the list at once and loads page 1 through getAttentions,
	 * whose success then moves pagenum to 2.
	 */
	private void refresh() {
		adapter.clear();
		pagenum = 1;
		isLoading = true;
		getAttentions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUESR_ATTENTION:
			switch (resultCode) {
			case MyAttentionDetailActivity.RESULT_CHANGE:
				// No break: after refresh the case falls into default, which calls super and
				// returns; any other result code only calls super.
				refresh();
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_Item_Left:
			// Hands the press on the left menu view to the host activity.
			mListener.onMenuItemClick();
			break;
		}
	}
}
