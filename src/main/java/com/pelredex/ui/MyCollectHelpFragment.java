/*
 * Lists the user's collected help posts, loaded page by page from CollectService with a type
 * argument of 1, and lets the user open or remove each one. pagenum, isLoading and isEnd are
 * shared by the first load, scroll-to-bottom paging and pull-to-refresh. A load starts only while
 * isLoading is false and clears it in both callbacks, and isEnd stops paging once a short page
 * arrives. A click opens one of two detail screens through the parent fragment, whose results come
 * back through onActivityResult and patch the adapter in place. A long press offers deletion,
 * which drops the row locally and asks the server to remove the collection.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.DelDialog;
import com.pelredex.component.RefreshableView;
import com.pelredex.entity.Help;
import com.pelredex.entity.SendCollect;
import com.pelredex.entity.SendHelp;
import com.pelredex.service.CollectService;
import com.pelredex.utils.Config;

import java.util.List;

public class MyCollectHelpFragment extends Fragment {
	String userid = "";
	private ListView listView = null;
	private TextView tvEmptey = null;
	private RefreshableView refreshableView = null;
	private ProgressBar progressbar;
	int pagenum = 0;
	CollectAdapter adapter = null;
	/**
	 * Starts true because onCreateView fires the first page load at once, so scrolling cannot
	 * start a second load before it ends.
	 */
	private boolean isLoading = true;
	private boolean isEnd = false;
	public static final int REQUEST_HELPDETAIL = 0x22;
	/**
	 * Adapter position of the row whose delete dialog is open, read when Delete is tapped.
	 */
	private int currentPos = -1;
	public static final int REQUEST_MYHELPDETAIL = 0x33;
	private DelDialog dialog = null;
	private Context context = null;

	@Override
	public void onAttach(Activity activity) {
		// getArguments() must already hold the user id, which the parent sets before adding this
		// fragment; context is kept for the toasts in the delete callbacks.
		userid = getArguments().getString("userid");
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paging restarts from the first page each time the view is rebuilt, along with a fresh
		// empty adapter.
		pagenum = 1;
		View view = inflater.inflate(R.layout.listview_fragment, null);
		listView = (ListView) view.findViewById(R.id.listview_lv_content);
		tvEmptey = (TextView) view.findViewById(R.id.listview_tv_empty);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.list_refresh_view);
		progressbar = (ProgressBar) view.findViewById(R.id.list_progress_bar);
		adapter = new CollectAdapter(getActivity());

		listView.setAdapter(adapter);
		refreshableView.updateHeaderView();
		getHelps();
		listView.setOnItemClickListener(new ListViewItemClickListener());
		listView.setOnItemLongClickListener(new ListViewItemLongClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 停止滑动，且
						&& reachBottom() // 到达底部
						&& isLoading == false && isEnd == false) // 不在加载状态且未到末页
				{
					// Set before the request so further idle events while it is out start no other
					// load.
					isLoading = true;
					progressbar.setVisibility(ProgressBar.VISIBLE);
					getHelps();

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						Log.i("iep", "refresh");
						// A pull while a page loads is not sent: that page would land on the new list.
						if (isLoading) {
							refreshableView.finishRefreshing();
							return;
						}
						listView.setFocusableInTouchMode(false);
						refresh();
					}
				}, 117);
		return view;
	}

	public void viewRefresh() {
		refreshableView.updateHeaderView();
		refresh();
	}

	/**
	 * True for an empty list, or when the last adapter row is visible and its top lies inside the
	 * list. getChildAt takes an index among visible children, so the adapter position is shifted
	 * by the first visible one: with rows 5 to 9 of 10 shown, row 9 is child 4.
	 */
	public boolean reachBottom() {
		return listView.getCount() == 0
				|| (listView.getLastVisiblePosition() == listView.getCount() - 1)
				&& listView.getChildAt(
						listView.getLastVisiblePosition()
								- listView.getFirstVisiblePosition()) != null
				&& listView
						.getChildAt(
								listView.getLastVisiblePosition()
										- listView.getFirstVisiblePosition())
						.getTop() < listView.getMeasuredHeight();
	}

	/**
	 * Passes the same 1 as the list requests; a failure reloads the first page, so a row already
	 * removed locally comes back.
	 */
	private void delItem(String contentid) {
		CollectService.delCollect(userid, contentid, 1,
				new CollectService.CollectSuccessCallback() {

					@Override
					public void onSuceess() {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}
				}, new CollectService.CollectFailCallback() {

					@Override
					public void onFail(String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						viewRefresh();
					}
				});
	}

	class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The collected row is copied into a Help so its author id can be compared with the
			// viewer.
			SendCollect collectHelp = adapter.getItem(position);
			Help help = new Help(collectHelp.getContentid(),
					collectHelp.getContentuserid(), collectHelp.getTitle(),
					collectHelp.getContent(), collectHelp.getPictures(),
					collectHelp.getCommentnum(), collectHelp.getLikenum(),
					collectHelp.getCreatetime(), collectHelp.getUpdatetime(),
					collectHelp.isIsdel(), collectHelp.getCollectnum());
			if (help != null) {
				// The guest id, or a post by someone else, opens the plain detail screen; the
				// viewer's own posts open the owner's screen under a separate request code.
				if (userid.equals("iepguest")
						|| !help.getHelpuserid().equals(userid)) {
					Intent intent = new Intent(getActivity(),
							HelpDetailActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("helpid", help.getHelpid());
					intent.putExtras(bundle);
					// Started through the parent so the result reaches MyCollectFragment, which
					// passes it back to onActivityResult here.
					getParentFragment().startActivityForResult(intent,
							REQUEST_HELPDETAIL);

				} else {
					Intent intent = new Intent(getActivity(),
							MyHelpDetailActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("helpid", help.getHelpid());
					intent.putExtras(bundle);
					getParentFragment().startActivityForResult(intent,
							REQUEST_MYHELPDETAIL);
				}
			}

		}
	};

	class ListViewItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("test", "position=" + position);
			// Long presses are ignored while a pull-to-refresh is running.
			if (refreshableView.isRefresh() == false) {
				currentPos = position;
				dialog = new DelDialog(context, R.style.dialog);
				dialog.show();
				Window window = dialog.getWindow();
				window.getAttributes().alpha = 0.8f;
				window.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				dialog.setCanceledOnTouchOutside(true);
				TextView tvCancel = (TextView) window.findViewById(R.id.dialog_cancel);
				TextView tvDelete = (TextView) window.findViewById(R.id.dialog_delete);
				tvDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row leaves the adapter as soon as delItem returns, not in its
						// success callback.
						delItem(adapter.getItem(currentPos).getContentid());
						adapter.delDataPos(currentPos);
						dialog.cancel();
					}
				});
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
			// Returning true consumes the press, so no item click follows it.
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_HELPDETAIL:
			if (resultCode == HelpDetailActivity.RESULT_CHANGE) {
				// A changed post stays in the list only if it is still collected; otherwise it is
				// removed by help id.
				SendHelp help = (SendHelp) data.getSerializableExtra("sendhelp");
				Log.i("iep", "help changed");
				if (help.isCollected()) {
					adapter.updateData(help);
				} else {
					adapter.delData(help.getHelpid());
				}
			}
			break;
		case REQUEST_MYHELPDETAIL:
			switch (resultCode) {
			case MyHelpDetailActivity.RESULT_CHANGE:
				Help help = (Help) data.getSerializableExtra("help");
				String nickname = data.getStringExtra("nickname");
				Boolean isCollected = data.getBooleanExtra("collected", false);
				Log.i("iep", "help changed");
				if (!isCollected) {
					adapter.delData(help.getHelpid());
				} else {
					// The owner's screen returns a Help with the nickname and collected flag as
					// separate extras, so they are joined into the SendHelp the adapter stores.
					SendHelp sendHelp = new SendHelp(help.getHelpid(),
							help.getHelpuserid(), help.getTitle(),
							help.getContent(), help.getPictures(),
							help.getCommentnum(), help.getLikenum(),
							help.getCreatetime(), help.getUpdatetime(),
							help.getIsdel(), help.getCollectnum(), nickname,
							isCollected);
					adapter.updateData(sendHelp);
				}
				// Each inner case calls super and returns, so the call at the end of the method is
				// reached only by the first request code and unknown ones.
				super.onActivityResult(requestCode, resultCode, data);
				return;
			case MyHelpDetailActivity.RESULT_DELETE_SUC:
				String helpid = data.getStringExtra("helpid");
				adapter.delData(helpid);
				super.onActivityResult(requestCode, resultCode, data);
				return;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getHelps() {
		Log.i("iep", "getHelps");
		// The empty notice is hidden while a page loads and is set again from the adapter count in
		// both callbacks.
		tvEmptey.setVisibility(View.GONE);
		CollectService.getCollectList(userid, pagenum, Config.LISTPAGESIZE, 1,
				new CollectService.GetCollectSuccessCallback() {

					@Override
					public void onSuccess(List<SendCollect> collects) {
						// A full page means more may follow; with a page size of 10, a page of 7
						// rows sets isEnd and stops scroll paging until a refresh.
						if (collects.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						refreshableView.finishRefreshing();
						progressbar.setVisibility(ProgressBar.GONE);
						adapter.addAll(collects);
						// Only a successful page advances pagenum; on failure it stays, so the
						// next scroll to the bottom asks for the same page again.
						pagenum++;
						isLoading = false;
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(TextView.VISIBLE);
						} else {
							tvEmptey.setVisibility(TextView.GONE);
						}
					}
				}, new CollectService.GetCollectFailCallback() {

					@Override
					public void onFail(String msg) {
						refreshableView.finishRefreshing();
						progressbar.setVisibility(ProgressBar.GONE);
						isLoading = false;
						// The callback can arrive after the fragment is detached, when
						// getActivity() returns null.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(TextView.VISIBLE);
						} else {
							tvEmptey.setVisibility(TextView.GONE);
						}
					}

				});
	}

	/**
	 * The adapter is cleared and pagenum set only once the new first page arrives, so a failed
	 * refresh keeps the rows already shown and the next page to load. No page load starts while
	 * it is out.
	 */
	private void refresh() {
		isLoading = true;
		CollectService.getCollectList(userid, 1, Config.LISTPAGESIZE, 1,
				new CollectService.GetCollectSuccessCallback() {

					@Override
					public void onSuccess(List<SendCollect> collects) {
						if (collects.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						adapter.clear();
						refreshableView.finishRefreshing();
						adapter.addAll(collects);
						// Page 1 is now shown, so the next scroll load asks for page 2.
						pagenum = 2;
						isLoading = false;
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(TextView.VISIBLE);
						} else {
							tvEmptey.setVisibility(TextView.GONE);
						}
					}
				}, new CollectService.GetCollectFailCallback() {

					@Override
					public void onFail(String msg) {
						// The progress bar is left alone, as refresh shows progress only through
						// the pull header.
						isLoading = false;
						refreshableView.finishRefreshing();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
						if (adapter.getCount() == 0) {
							tvEmptey.setVisibility(TextView.VISIBLE);
						} else {
							tvEmptey.setVisibility(TextView.GONE);
						}
					}
				});
	}
}
