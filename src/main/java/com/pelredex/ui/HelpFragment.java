/*
 * Shows a paged list of help posts fetched through HelpService and lets the user open, publish,
 * refresh and page through them. onCreateView loads page 1 through getHelps, and later pages are
 * fetched when scrolling stops at the bottom. A pull or viewRefresh reloads from page 1 through
 * refresh, which replaces the adapter's rows. The fields isLoading, isEnd and pagenum are shared
 * by both loaders and the listeners, so one load runs at a time and paging stops after a short
 * page. onActivityResult applies results from the detail and publish screens by patching, removing
 * or reloading rows.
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
import android.widget.Toast;

import com.pelredex.component.RefreshableView;
import com.pelredex.entity.Help;
import com.pelredex.entity.SendHelp;
import com.pelredex.entity.User;
import com.pelredex.service.HelpService;
import com.pelredex.utils.Config;

import java.util.List;

public class HelpFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host callbacks, bound in onAttach; used to open the menu, ask for a login and report a login
	 * that came back from a detail screen.
	 */
	private OnMenuViewBackListener mListener;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	public static final int REQUEST_HELPDETAIL = 18;
	public static final int REQUEST_MYHELPDETAIL = 19;
	public static final int REQUEST_PUBLISH = 20;

	private ListView listView = null;
	/**
	 * Filled from the host in onAttach; "iepguest" or an empty id makes the publish button ask for
	 * a login instead.
	 */
	private String userid = "";
	/**
	 * Next page for getHelps to fetch: 1 before the first load, 2 after a refresh, then one more
	 * after each successful page.
	 */
	private int pagenum = 0;

	private HelpListAdapter adapter = null;

	/**
	 * Starts true because onCreateView begins a load at once; while true the scroll listener
	 * fetches nothing and a pull is finished without reloading.
	 */
	private boolean isLoading = true;
	/**
	 * Set when a page brings fewer than Config.LISTPAGESIZE rows; bottom-scroll loads stop until a
	 * refresh returns a full page.
	 */
	private boolean isEnd = false;
	private ProgressBar progressbar;

	private User userInfo = null;
	private RefreshableView refreshableView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("iep", "helpFragment onCreateView");
		View view = inflater.inflate(R.layout.fragment_help, null);
		listView = (ListView) view.findViewById(R.id.help_fg_lv_content);
		refreshableView = (RefreshableView) view
				.findViewById(R.id.help_refresh_view);
		progressbar = (ProgressBar) view.findViewById(R.id.helplist_progress_bar);
		adapter = new HelpListAdapter(getActivity());
		listView.setAdapter(adapter);
		view.findViewById(R.id.help_Item_Left).setOnClickListener(this);
		view.findViewById(R.id.help_Item_Right).setOnClickListener(this);
		// Set before getHelps so the first request asks for page 1; its success moves pagenum to
		// 2.
		pagenum = 1;
		refreshableView.updateHeaderView();
		getHelps();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// load the next page once scrolling stops at the bottom
					if (reachBottom() && isLoading == false && !isEnd) {
						// Raised before the request so a second idle event before the response
						// cannot fetch the same page twice.
						isLoading = true;
						progressbar.setVisibility(View.VISIBLE);
						getHelps();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SendHelp sendhelp = adapter.getItem(position);
				// A post whose helpuserid matches a signed-in id opens MyHelpDetailActivity, whose
				// result may change or delete the row; others open HelpDetailActivity. "iepguest"
				// never counts as owner, even if a post carries that id.
				if (!userid.equals("iepguest")
						&& sendhelp.getHelpuserid().equals(userid)) {
					Intent intent = new Intent(getActivity(),
							MyHelpDetailActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("helpid", sendhelp.getHelpid());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_MYHELPDETAIL);
				} else {
					Intent intent = new Intent(getActivity(),
							HelpDetailActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("helpid", sendhelp.getHelpid());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_HELPDETAIL);
				}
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
						refresh();
					}
				}, 110);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("iep", requestCode + " " + resultCode);
		switch (requestCode) {
		case REQUEST_HELPDETAIL:
			if (data != null) {
				String reUserid = data.getStringExtra("userid");
				// A login made inside the detail screen is adopted only when this fragment held
				// "iepguest", and the host hears of it the same way LoginFragment reports a login.
				if (!reUserid.equals(userid)&&userid.equals("iepguest")) {
					userid = reUserid;
					mListener.onLoginResult(LoginFragment.LOGIN_OK, userid);
				}
				// The returned post replaces every row with the same helpid; see
				// HelpListAdapter.updateData.
				if (resultCode == HelpDetailActivity.RESULT_CHANGE) {
					SendHelp help = (SendHelp) data
							.getSerializableExtra("sendhelp");
					Log.i("iep", "help changed");
					adapter.updateData(help);
				}
			}

			break;
		case REQUEST_MYHELPDETAIL:
			if (resultCode == MyHelpDetailActivity.RESULT_CHANGE) {
				Help help = (Help) data.getSerializableExtra("help");
				String nickname = data.getStringExtra("nickname");
				Boolean isCollected = data.getBooleanExtra("collected", false);
				Log.i("iep", "help changed");
				// Rebuilds a SendHelp from the returned Help plus the nickname and collected flag,
				// because the adapter holds SendHelp rows.
				SendHelp sendHelp = new SendHelp(help.getHelpid(),
						help.getHelpuserid(), help.getTitle(),
						help.getContent(), help.getPictures(),
						help.getCommentnum(), help.getLikenum(),
						help.getCreatetime(), help.getUpdatetime(),
						help.getIsdel(), help.getCollectnum(), nickname,
						isCollected);
				adapter.updateData(sendHelp);
			} else if (resultCode == MyHelpDetailActivity.RESULT_DELETE_SUC) {
				String helpid = data.getStringExtra("helpid");
				adapter.delData(helpid);
			}
			break;
		case REQUEST_PUBLISH:
			if (resultCode == PublishActivity.PUBISH_HELP_OK) {
				// A new post is shown by reloading from page 1, not by inserting a row.
				viewRefresh();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when the list is empty, or when the last item is the last visible row and that row's
	 * top is above the list's measured height; && binds before ||, so an empty list alone
	 * suffices. getChildAt takes an index among visible children: with 20 items and positions 12
	 * to 19 on screen, child 7 is checked.
	 */
	public boolean reachBottom() {
		return listView.getCount() == 0
				|| (listView.getLastVisiblePosition() == (listView.getCount() - 1))
				&& listView.getChildAt(listView.getLastVisiblePosition()
						- listView.getFirstVisiblePosition()) != null
				&& listView.getChildAt(
						listView.getLastVisiblePosition()
								- listView.getFirstVisiblePosition()).getTop() < listView
						.getMeasuredHeight();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Reload entry used after publishing: shows the header, then reloads page 1.
	 */
	public void viewRefresh() {
		Log.i("iep","viewRefresh");
		refreshableView.updateHeaderView();
		refresh();
	}

	private void refresh() {
		Log.i("iep", "helpFragment Refresh");
		// No page load starts while page 1 is out; pagenum moves only when page 1 arrives.
		isLoading = true;
		HelpService.GetHelpList(userid, 1, Config.LISTPAGESIZE,
				new HelpService.GetHelpsSuccessCallback() {
					@Override
					public void onSuccess(List<SendHelp> helps) {
						// A page of exactly Config.LISTPAGESIZE rows leaves isEnd false, so one
						// more request is made when scrolling reaches the bottom, and it may come
						// back empty.
						if (helps.size()>=Config.LISTPAGESIZE) {
							isEnd=false;
						}else {
							isEnd=true;
						}
						// Clearing before adding makes the reload replace the list, and pagenum 2
						// makes the next bottom scroll fetch the page after it.
						adapter.clear();
						adapter.addAll(helps);
						pagenum = 2;
						isLoading = false;
						refreshableView.finishRefreshing();
					}
				}, new HelpService.GetHelpsFailCallback() {
					@Override
					public void onFail(String msg) {
						// On failure the old rows and pagenum stay as they were.
						isLoading = false;
						refreshableView.finishRefreshing();
						// getActivity is null once the fragment is detached, so the toast is
						// skipped.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						}
						Log.i("iep", msg);
					}
				});
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be both an OnMenuViewBackListener and a MenuContentActivity; either cast
		// throws ClassCastException otherwise.
		mListener = (OnMenuViewBackListener) activity;
		userid = ((MenuContentActivity) activity).getUserid();
		Log.i("iep", "helpfrag onattach userid=" + userid);
		super.onAttach(activity);

	}

	public static Fragment newInstance(Bundle bundle) {
		Fragment fragment = new HelpFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Appends page pagenum and advances it on success; a failure leaves pagenum alone, so the next
	 * idle-at-bottom event asks for the same page again.
	 */
	private void getHelps() {
		HelpService.GetHelpList(userid, pagenum, Config.LISTPAGESIZE,
				new HelpService.GetHelpsSuccessCallback() {
					@Override
					public void onSuccess(List<SendHelp> helps) {
						if (helps.size()>=Config.LISTPAGESIZE) {
							isEnd=false;
						}else {
							isEnd=true;
						}
						progressbar.setVisibility(View.GONE);
						refreshableView.finishRefreshing();
						adapter.addAll(helps);
						pagenum += 1;
						isLoading = false;
					}
				}, new HelpService.GetHelpsFailCallback() {
					@Override
					public void onFail(String msg) {
						progressbar.setVisibility(View.GONE);
						refreshableView.finishRefreshing();
						isLoading = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_Item_Left:
			mListener.onMenuItemClick();
			break;
		case R.id.help_Item_Right:
			//Publish
			if (userid.equals("iepguest")||userid.equals("")) {
				mListener.onLogin();
			} else {
				Intent intent = new Intent(getActivity(), PublishActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("type", PublishActivity.TYPE_HELP);
				startActivityForResult(intent, REQUEST_PUBLISH);
			}
			break;

		default:
			break;
		}
	}
}
