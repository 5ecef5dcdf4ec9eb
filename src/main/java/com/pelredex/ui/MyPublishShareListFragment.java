/*
 * Shows one user's shared posts as a paged list. The shares are the user's own, or a followed
 * friend's when the "reference" argument is REFER_ATTENTION. onAttach reads the arguments,
 * onCreateView sets up the list and fetches page 1 through getShares, and stopping a scroll at the
 * last row fetches and appends the next page. refresh reloads page 1 in place of the rows and is
 * reached by pull-to-refresh, by a failed delete via viewRefresh, and by a deletion result from
 * the detail screen. isLoading, isEnd and pagenum are shared by both loaders and the scroll
 * listener to gate and number page requests.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.DelDialog;
import com.pelredex.component.RefreshableView;
import com.pelredex.entity.Share;
import com.pelredex.entity.User;
import com.pelredex.service.MyPublishService;
import com.pelredex.service.ShareService;
import com.pelredex.utils.Config;

import java.util.HashMap;
import java.util.List;

public class MyPublishShareListFragment extends Fragment {
	/**
	 * Argument key and its values: REFER_PUBLISH, also the default, lists the user's own shares,
	 * and REFER_ATTENTION lists the shares of the friend given as "friendid".
	 */
	static final String REFERENCE = "reference";
	static final int REFER_PUBLISH = 1;
	static final int REFER_ATTENTION = 2;
	/**
	 * Request code for the own-share detail screen, matched again in onActivityResult.
	 */
	public static final int REQUEST_MYSHARE_DETAIL = 4;

	private ListView listView;
	private ProgressBar progressbar;
	private TextView tvEmptey;

	String userid = "";
	/**
	 * Page to fetch next: 1 after onCreateView, plus one per appended page, 2 after a successful
	 * refresh.
	 */
	int pagenum = 0;
	private List<Share> publishShares;
	private List<HashMap<String, Object>> data = null;

	PublishShareAdapter adapter;

	/**
	 * True from the start, so no load-more can fire before the first getShares returns; both
	 * callbacks of each loader reset it.
	 */
	private boolean isLoading = true;
	/**
	 * True once a page comes back short, e.g. 4 shares when Config.LISTPAGESIZE is 10, after which
	 * scrolling fetches nothing more.
	 */
	private boolean isEnd = false;
	private RefreshableView refreshableView;

	@Override
	public void onAttach(Activity activity) {
		// The arguments bundle must exist at attach time; "friendid" is read only in
		// REFER_ATTENTION mode.
		userid = getArguments().getString("userid");
		reference = getArguments().getInt(REFERENCE, REFER_PUBLISH);
		context = activity;
		if (reference == REFER_ATTENTION) {
			friendid = getArguments().getString("friendid");
		}
		
		super.onAttach(activity);
	}

	private int reference = -1;
	private String friendid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.listview_fragment, null);
		// Each new view starts paging from the first page.
		pagenum = 1;
		listView = (ListView) view.findViewById(R.id.listview_lv_content);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.list_refresh_view);
		progressbar = (ProgressBar) view.findViewById(R.id.list_progress_bar);
		tvEmptey = (TextView) view.findViewById(R.id.listview_tv_empty);
		adapter = new PublishShareAdapter(getActivity());
		listView.setAdapter(adapter);
		// Initial fetch, already covered by isLoading being true.
		getShares();
		listView.setOnItemClickListener(new ListViewItemClickListener());
		listView.setOnItemLongClickListener(new ListViewItemLongClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requires an idle scroll, the last row visible, no request in progress and a full
				// previous page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& reachBottom() && isLoading == false && isEnd == false) {
					// Raised before the request so repeated idle events do not fetch the same page
					// again.
					isLoading = true;
					progressbar.setVisibility(View.VISIBLE);
					getShares();
				}
			}
		});

		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i("iep", "refresh");
				// A pull while a page loads is not sent: that page would land on the new list.
				if (isLoading) {
					refreshableView.finishRefreshing();
					return;
				}
				refresh();
			}
		}, 116);
		return  view;
	}

	// True when the list is empty or its last item is visible within the list bounds
	public boolean reachBottom() {
		// Child views are indexed from the first visible row, hence last visible minus first
		// visible for the last row's view.
		return listView.getCount() == 0
				|| (listView.getLastVisiblePosition() == (listView.getCount() - 1) && listView
						.getChildAt(
								listView.getLastVisiblePosition()
										- listView.getFirstVisiblePosition()) != null)
				&& listView
						.getChildAt(
								listView.getLastVisiblePosition()
										- listView.getFirstVisiblePosition())
						.getTop() < listView.getMeasuredHeight();
	}

	private int currentPos = -1;
	private DelDialog dialog = null;
	private Context context = null;

	class ListViewItemLongClickListener implements
			android.widget.AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("test", "position=" + position);
			// While refreshing, or on a friend's shares (not the user's to delete), the long press
			// is consumed and no dialog opens.
			if (refreshableView.isRefresh() || reference == REFER_ATTENTION) {
				return true;
			}
			// Stored so the delete button's listener, which runs after this method returns, knows
			// which row to remove.
			currentPos = position;
			dialog = new DelDialog(context, R.style.dialog);
			dialog.show();
			Window window = dialog.getWindow();
			LayoutParams wl = window.getAttributes();
			wl.alpha = 0.8f;
			window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			dialog.setCanceledOnTouchOutside(true);
			TextView tvCancel = (TextView) window.findViewById(R.id.dialog_cancel);
			TextView tvDelete = (TextView) window.findViewById(R.id.dialog_delete);
			tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The delete request goes out and the row is dropped locally in the same step;
					// a failed delete reloads the list through delItem's fail callback, restoring
					// the row.
					delItem(adapter.getItem(currentPos).getShareid());
					adapter.delData(currentPos);
					dialog.cancel();
				}
			});
			tvCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			return true;
		}

	}

	/**
	 * Removes the share on the server through ShareService; success shows a toast, failure shows
	 * the returned message and reloads page 1 via viewRefresh.
	 */
	public void delItem(String contentid) {
		ShareService.deleteShare(contentid, new ShareService.DeleteSuccessCallback() {

			@Override
			public void onSuccess() {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			}
		}, new ShareService.DeleteFailCallback() {

			@Override
			public void onFail(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				viewRefresh();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A REQUEST_MYSHARE_DETAIL result of RESULT_DELETE_SUC reloads the list; every other
		// result is passed on to the superclass unchanged.
		switch (requestCode) {
		case REQUEST_MYSHARE_DETAIL:
			switch (resultCode) {
			case MyShareDetailActivity.RESULT_DELETE_SUC:
				refresh();
				break;
			default:
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void getUserReady(User user) {
	}

	/**
	 * Fetches page pagenum and appends it; pagenum moves on only after success, so a failed page
	 * is asked for again on the next load-more.
	 */
	private void getShares() {
		tvEmptey.setVisibility(View.GONE);
		Log.i("iep", "getShares");
		String shareuserid = "";
		// REFER_ATTENTION lists the friend's shares; REFER_PUBLISH and any unknown value list the
		// user's own.
		switch (reference) {
		case REFER_PUBLISH:
			shareuserid = userid;
			break;
		case REFER_ATTENTION:
			shareuserid = friendid;
			break;
		default:
			shareuserid = userid;
			break;
		}
		MyPublishService.getMyPublishShare(shareuserid, pagenum, Config.LISTPAGESIZE,
				new MyPublishService.GetShareSuccessCallback() {

					@Override
					public void onSuccess(List<Share> shares) {
						progressbar.setVisibility(View.GONE);
						// A page of exactly Config.LISTPAGESIZE items leaves isEnd false, so one
						// further request is made before paging stops.
						if (shares.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						refreshableView.finishRefreshing();
						progressbar.setVisibility(View.GONE);
						adapter.addAll(shares);
						pagenum++;
						isLoading = false;
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(View.VISIBLE);
						} else {
							tvEmptey.setVisibility(View.GONE);
						}
					}
				}, new MyPublishService.GetShareFailCallbakc() {
					@Override
					public void onFail(String msg) {
						progressbar.setVisibility(View.GONE);
						refreshableView.finishRefreshing();
						isLoading = false;
						// The fragment may be detached by the time the request fails, which leaves
						// no activity for the toast.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(View.VISIBLE);
						} else {
							tvEmptey.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Shows the refresh header, then reloads from page 1.
	 */
	public void viewRefresh(){
		refreshableView.updateHeaderView();
		refresh();
	}
	
	/**
	 * Restarts from page 1. The adapter is emptied and pagenum set only inside the success
	 * callback, so a failed refresh keeps the current rows and the next page; after success
	 * pagenum is 2. No load-more starts while the request is out.
	 */
	private void refresh() {
		// Marks a request as out so the scroll listener starts no load-more and a pull is turned
		// away until a callback clears it.
		isLoading = true;
		String shareuserid = "";
		switch (reference) {
		case REFER_PUBLISH:
			shareuserid = userid;
			break;
		case REFER_ATTENTION:
			shareuserid = friendid;
			break;
		default:
			shareuserid = userid;
			break;
		}
		MyPublishService.getMyPublishShare(shareuserid, 1, Config.LISTPAGESIZE,
				new MyPublishService.GetShareSuccessCallback() {

					@Override
					public void onSuccess(List<Share> shares) {
						// Same end-of-list test as getShares: a short page means nothing is left
						// to fetch.
						if (shares.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						refreshableView.finishRefreshing();
						// Emptied right before the new page is added, so the refreshed rows
						// replace the old ones.
						adapter.clear();
						adapter.addAll(shares);
						pagenum = 2;
						isLoading = false;
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(View.VISIBLE);
						} else {
							tvEmptey.setVisibility(View.GONE);
						}
					}
				}, new MyPublishService.GetShareFailCallbakc() {

					@Override
					public void onFail(String msg) {
						isLoading = false;
						refreshableView.finishRefreshing();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(View.VISIBLE);
						} else {
							tvEmptey.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Opens a friend's share in ShareDetailActivity with a plain start, and an own share in
	 * MyShareDetailActivity for a result so that a deletion there reloads this list.
	 */
	class ListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Share share = adapter.getItem(position);
			if (share == null) {
				return;
			}
			Intent intent;
			Bundle bundle;
			switch (reference) {
			case REFER_ATTENTION:
				intent = new Intent(getActivity(), ShareDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putSerializable("shareid", share.getShareid());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case REFER_PUBLISH:
				intent = new Intent(getActivity(), MyShareDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putSerializable("shareid", share.getShareid());
				intent.putExtras(bundle);
				// Launched through the parent fragment with REQUEST_MYSHARE_DETAIL, the code
				// onActivityResult checks.
				getParentFragment().startActivityForResult(intent,
						REQUEST_MYSHARE_DETAIL);
				break;
			default:
				break;
			}

		}
	}

}
