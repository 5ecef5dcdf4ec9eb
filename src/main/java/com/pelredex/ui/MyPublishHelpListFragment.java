/*
 * Shows one user's published help posts as a paged list. The posts are the user's own, or a
 * followed friend's when the "reference" argument is REFER_ATTENTION. onAttach reads the
 * arguments, onCreateView builds the list and loads page 1 through getHelps, and a scroll that
 * stops at the bottom appends the next page. Pull-to-refresh, a failed delete and a deletion
 * reported back from the detail screen all go through refresh, which reloads page 1 and replaces
 * the rows. Both loaders and the scroll listener share isLoading, isEnd and pagenum to decide when
 * another page may be fetched and which one.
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
import com.pelredex.entity.Help;
import com.pelredex.entity.User;
import com.pelredex.service.HelpService;
import com.pelredex.service.MyPublishService;
import com.pelredex.utils.Config;

import java.util.List;

public class MyPublishHelpListFragment extends Fragment {
	/**
	 * Argument key and its two values: REFER_PUBLISH, the default when the key is absent, lists
	 * the user's own posts, and REFER_ATTENTION lists those of the friend named by "friendid".
	 */
	static final String REFERENCE = "reference";
	static final int REFER_PUBLISH = 1;
	static final int REFER_ATTENTION = 2;
	/**
	 * Request code for opening an own post's detail; the same code is matched in onActivityResult.
	 */
	public static final int REQUEST_MYHELP_DETAIL = 3;

	private ListView listView;
	private ProgressBar progressbar;
	private TextView tvEmptey;

	String userid = "";
	/**
	 * Next page to request: set to 1 in onCreateView, incremented after each appended page and set
	 * to 2 after a successful refresh.
	 */
	int pagenum = 0;

	PublishHelpAdapter adapter;

	/**
	 * Starts true so the scroll listener cannot begin a load before the first getHelps answers;
	 * every success and failure callback clears it.
	 */
	private boolean isLoading = true;
	/**
	 * Set when a response holds fewer than Config.LISTPAGESIZE items, e.g. 7 items with a page
	 * size of 10, which marks the last page and stops load-more.
	 */
	private boolean isEnd = false;
	private RefreshableView refreshableView;

	@Override
	public void onAttach(Activity activity) {
		// Arguments must be set before attach; "userid" is always read, "friendid" only for
		// REFER_ATTENTION.
		userid = getArguments().getString("userid");
		reference = getArguments().getInt(REFERENCE, REFER_PUBLISH);
		context = activity;
		if (reference == REFER_ATTENTION) {
			friendid = getArguments().getString("friendid");
		}
		super.onAttach(activity);
	}

	private User userInfo = null;
	private int reference = -1;
	private String friendid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resetting to 1 makes a recreated view page again from the start.
		pagenum = 1;
		View view = inflater.inflate(R.layout.listview_fragment, null);
		listView = (ListView) view.findViewById(R.id.listview_lv_content);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.list_refresh_view);
		progressbar = (ProgressBar) view.findViewById(R.id.list_progress_bar);
		tvEmptey = (TextView) view.findViewById(R.id.listview_tv_empty);
		adapter = new PublishHelpAdapter(getActivity());
		listView.setAdapter(adapter);
		refreshableView.updateHeaderView();
		// First load; isLoading is already true from its initial value, so no load-more can
		// overlap it.
		getHelps();
		listView.setOnItemClickListener(new ListViewItemClickListener());
		listView.setOnItemLongClickListener(new ListViewItemLongClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more starts only when scrolling has stopped, the last row is in view, no
				// load is in progress and the previous page was full.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& reachBottom() && isLoading == false && isEnd == false) {
					// Set before the request so a second idle event cannot ask for the same page
					// twice.
					isLoading = true;
					progressbar.setVisibility(View.VISIBLE);
					getHelps();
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
				// Marks a pull in progress; the refresh success callback clears it.
				isLock = true;
				refresh();
			}
		}, 115);

		return view;
	}

	// True when the list is empty or its last item is visible within the list bounds
	public boolean reachBottom() {
		// getChildAt counts only on-screen rows, so the last visible row's child index is the last
		// visible position minus the first visible one.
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
	private boolean isLock = false;

	class ListViewItemLongClickListener implements
			android.widget.AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("test", "isLock=" + isLock);
			if(refreshableView.isRefresh() || reference == REFER_ATTENTION){
				// Returning true consumes the long press, so no item click follows. Presses during
				// a pull-to-refresh, and on a friend's posts (which are not the user's to delete),
				// are swallowed this way.
				return true;
			} else if (parent.getChildAt(0).getBaseline() > 0) {
				return true;
			}
			Log.i("test", "position=" + position);
			// Kept in a field because the delete button's listener runs later and reads the
			// position from there.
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
					// The server delete is sent and the row removed at once without waiting; if
					// the server refuses, delItem's fail callback reloads the list and the row
					// comes back.
					delItem(adapter.getItem(currentPos).getHelpid());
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
	 * Deletes the post by id through HelpService; success only shows a toast, failure shows the
	 * returned message and reloads the list through viewRefresh.
	 */
	public void delItem(String contentid) {
		HelpService.deleteHelp(contentid, new HelpService.DeleteSuccessCallback() {

			@Override
			public void onSuccess() {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			}
		}, new HelpService.DeleteFailCallback() {

			@Override
			public void onFail(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				viewRefresh();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a REQUEST_MYHELP_DETAIL result of RESULT_DELETE_SUC reloads the list; other codes
		// fall through to the superclass.
		switch (requestCode) {
		case REQUEST_MYHELP_DETAIL:
			switch (resultCode) {
			case MyHelpDetailActivity.RESULT_DELETE_SUC:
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
		userInfo = user;
	}

	/**
	 * Shows the refresh header, then reloads page 1.
	 */
	public void viewRefresh(){
		refreshableView.updateHeaderView();
		refresh();
	}
	
	/**
	 * Reloads page 1 and replaces the list. Rows are cleared and pagenum set only when the response
	 * arrives, so the old rows and the next page stay if the request fails. On success pagenum is
	 * 2, ready for the next load-more. No load-more starts while the request is out.
	 */
	private void refresh() {
		isLoading = true;
		String helpuserid = "";
		// The owner of the listed posts is the friend for REFER_ATTENTION and the user for
		// REFER_PUBLISH or any other value.
		switch (reference) {
		case REFER_PUBLISH:
			helpuserid = userid;
			break;
		case REFER_ATTENTION:
			helpuserid = friendid;
			break;
		default:
			helpuserid = userid;
			break;
		}
		MyPublishService.getMyPublishHelp(helpuserid, 1, Config.LISTPAGESIZE,
				new MyPublishService.GetHelpSuccessCallback() {

					@Override
					public void onSuccess(List<Help> helps) {
						// A full page means more may follow: with a page size of 10 and exactly 10
						// rows isEnd stays false, so one more page is asked for.
						if (helps.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						// Clearing before adding makes the reloaded page replace the rows instead
						// of extending them.
						adapter.clear();
						refreshableView.finishRefreshing();
						Log.i("iep", "finishRef islock=" + isLock);
						isLock = false;
						adapter.addAll(helps);
						pagenum = 2;
						isLoading = false;
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(View.VISIBLE);
						} else {
							tvEmptey.setVisibility(View.GONE);
						}
					}
				}, new MyPublishService.GetHelpFailCallbakc() {

					@Override
					public void onFail(String msg) {
						isLoading = false;
						refreshableView.finishRefreshing();
						// getActivity() is null once the fragment has detached, so the toast is
						// skipped if the response arrives after that.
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
	 * Appends page pagenum and advances pagenum on success; on failure pagenum is unchanged, so
	 * the next load-more asks for the same page again.
	 */
	private void getHelps() {
		Log.i("iep", "getHelps");
		String helpuserid = "";
		switch (reference) {
		case REFER_PUBLISH:
			helpuserid = userid;
			break;
		case REFER_ATTENTION:
			helpuserid = friendid;
			break;
		default:
			helpuserid = userid;
			break;
		}
		// The empty label is hidden while loading; the callbacks show it again only if the adapter
		// is still empty.
		tvEmptey.setVisibility(View.GONE);
		MyPublishService.getMyPublishHelp(helpuserid, pagenum, Config.LISTPAGESIZE,
				new MyPublishService.GetHelpSuccessCallback() {

					@Override
					public void onSuccess(List<Help> helps) {
						progressbar.setVisibility(View.GONE);
						if (helps.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						// The first load runs under the header shown by updateHeaderView in
						// onCreateView, so the refresh view is finished here as well.
						refreshableView.finishRefreshing();
						adapter.addAll(helps);
						pagenum++;
						isLoading = false;
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(View.VISIBLE);
						} else {
							tvEmptey.setVisibility(View.GONE);
						}
					}
				}, new MyPublishService.GetHelpFailCallbakc() {

					@Override
					public void onFail(String msg) {
						isLoading = false;
						progressbar.setVisibility(View.GONE);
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
	 * Opens a friend's post in HelpDetailActivity with a plain start, and an own post in
	 * MyHelpDetailActivity for a result so that a deletion there can reload this list.
	 */
	class ListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Help help = adapter.getItem(position);
			if (help == null) {
				return;
			}
			Intent intent;
			Bundle bundle;
			switch (reference) {
			case REFER_ATTENTION:
				intent = new Intent(getActivity(), HelpDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putSerializable("helpid", help.getHelpid());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case REFER_PUBLISH:
				intent = new Intent(getActivity(), MyHelpDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putSerializable("helpid", help.getHelpid());
				intent.putExtras(bundle);
				// Started through the parent fragment with REQUEST_MYHELP_DETAIL, the code that
				// onActivityResult above checks for.
				getParentFragment().startActivityForResult(intent,
						REQUEST_MYHELP_DETAIL);
				break;
			default:
				break;
			}

		}

	}
}
