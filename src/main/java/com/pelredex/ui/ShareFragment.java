/*
 * Shows a paged list of shares from ShareService and lets the user open, publish or refresh them.
 * onCreateView loads page 1. Each later page is fetched when a scroll comes to rest at the bottom
 * and is appended to ShareListAdapter. A pull reloads page 1 in place of the list. The callbacks
 * share pagenum, isLoading and isEnd: at most one fetch is out at a time, and a fetch that fails
 * leaves the page number as it was. onAttach runs before onCreateView and supplies the listener
 * and userid that the requests and detail screens use. Results from the detail and publish screens
 * update, remove or reload rows.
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
import com.pelredex.entity.SendShare;
import com.pelredex.entity.Share;
import com.pelredex.service.ShareService;
import com.pelredex.utils.Config;

import java.util.List;

public class ShareFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to know which
	 * extras the returned Intent carries.
	 */
	public static final int REQUEST_SHAREDETAIL = 21;
	public static final int REQUEST_MYSHAREDETAIL = 22;
	public static final int REQUEST_PUBLISH = 23;

	private OnMenuViewBackListener mListener = null;
	private ListView listView = null;
	private ProgressBar progressbar;

	private String userid = "";
	/**
	 * The 1-based number of the next page that getShares will request. It rises by one after each
	 * page that loads.
	 */
	private int pagenum = 0;

	private ShareListAdapter adapter = null;

	/**
	 * Starts true, so no scroll or pull can start a fetch before the first page, requested in
	 * onCreateView, has answered.
	 */
	private boolean isLoading = true;
	/**
	 * Set when a page comes back with fewer than Config.LISTPAGESIZE items, which stops any
	 * further scroll loads until a refresh returns a full page.
	 */
	private boolean isEnd = false;

	private RefreshableView refreshableView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share, null);

		this.listView = (ListView) view.findViewById(R.id.share_fg_lv_content);
		this.refreshableView = (RefreshableView) view
				.findViewById(R.id.share_refresh_view);
		this.progressbar = (ProgressBar) view
				.findViewById(R.id.sharelist_progress_bar);

		this.adapter = new ShareListAdapter(getActivity());
		listView.setAdapter(adapter);
		view.findViewById(R.id.share_Item_Left).setOnClickListener(this);
		view.findViewById(R.id.share_Item_Right).setOnClickListener(this);
		// Set before the first getShares so that it asks for page 1. Its success callback then
		// moves the counter to 2.
		pagenum = 1;

		refreshableView.updateHeaderView();
		getShares();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only once scrolling has stopped, not on every onScroll. The isLoading and
				// isEnd guard stops duplicate requests and stops requests after the last page.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (reachBottom()) {
						if (!isLoading && !isEnd) {
							isLoading = true;
							progressbar.setVisibility(android.view.View.VISIBLE);
							getShares();
						}
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SendShare sendshare = adapter.getItem(position);
				// The owner's screen opens only when the user is signed in (not "iepguest") and
				// owns the share. Every other case opens the read-only detail. The request code
				// tells onActivityResult which result extras to read.
				if (!userid.equals("iepguest")
						&& sendshare.getShareuserid().equals(userid)) { // 查看我的分享
					Intent intent = new Intent(getActivity(),
							MyShareDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("shareid", sendshare.getShareid());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_MYSHAREDETAIL);
				} else { // 查看他人分享
					Intent intent = new Intent(getActivity(),
							ShareDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putSerializable("shareid", sendshare.getShareid());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_SHAREDETAIL);
				}

			}
		});

		this.refreshableView.setOnRefreshListener(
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
				}, 111);

		return view;
	}

	/**
	 * True when the list is empty, or when the last adapter row is visible and its view starts
	 * above the list's measured bottom. getChildAt takes an index among the visible children,
	 * hence last minus first. Example: 20 rows with rows 12..19 on screen gives 19 == 20-1 and
	 * child index 7, so the test uses that child's top.
	 */
	public boolean reachBottom() {
		return listView.getCount() == 0
				|| (listView.getLastVisiblePosition() == listView.getCount() - 1 && listView
						.getChildAt(listView.getLastVisiblePosition()
								- listView.getFirstVisiblePosition()) != null && listView
						.getChildAt(
								listView.getLastVisiblePosition()
										- listView.getFirstVisiblePosition())
						.getTop() < listView.getMeasuredHeight());
	}

	/**
	 * Shows the refresh header and then reloads page 1. It is used after a share is published, so
	 * the new share appears at the top.
	 */
	public void viewRefresh() {
		Log.i("iep", "viewRefresh");
		this.refreshableView.updateHeaderView();
		refresh();
	}

	/**
	 * Reloads page 1 and replaces the adapter contents rather than appending. No page load starts
	 * while it is out. pagenum becomes 2 only when page 1 arrives, so a failed refresh keeps it.
	 */
	private void refresh() {
		Log.i("iep", "refresh");
		isLoading = true;
		ShareService.GetShareList(userid, 1, Config.LISTPAGESIZE,
		new ShareService.GetSharesSuccessCallback() {

			@Override
			public void onSuccess(List<SendShare> shares) {
				// A full page means more may follow. A short page marks the end, so scroll loads
				// stop.
				if (shares.size() >= Config.LISTPAGESIZE) {
					isEnd = false;
				} else {
					isEnd = true;
				}
				adapter.clear();
				adapter.addAll(shares);
				// Page 1 is now on screen, so the next scroll load asks for page 2.
				pagenum = 2;
				isLoading = false;
				refreshableView.finishRefreshing();
			}
		}, new ShareService.GetSharesFailCallback() {
			@Override
			public void onFail(String msg) {
				isLoading = false;
				refreshableView.finishRefreshing();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("iep", requestCode + " " + resultCode);
		switch (requestCode) {
		case REQUEST_SHAREDETAIL:
			if (data != null) {
				String v_userid = data.getStringExtra("userid");
				// The user changes only when this fragment was in the guest state and the detail
				// screen came back with a different userid, for example after signing in there.
				// The hosting activity is then told through onLoginResult.
				if (!v_userid.equals(userid) && userid.equals("iepguest")) { // 如果登陆用户改变
																				// 通知主界面更新数据
					userid = v_userid;
					mListener.onLoginResult(LoginFragment.LOGIN_OK, userid);
				}

				// The edited SendShare replaces any row that has the same shareid.
				if (resultCode == ShareDetailActivity.RESULT_CHANGE) {
					SendShare sendShare = (SendShare) data
							.getSerializableExtra("sendshare");
					Log.i("iep", "share changed");
					adapter.updateData(sendShare);
				}
			}
			break;
		case REQUEST_MYSHAREDETAIL:
			if (resultCode == MyShareDetailActivity.RESULT_CHANGE) {
				// The detail screen returns a Share with nickname, collected and liked as separate
				// extras. These are merged into the SendShare form that the adapter holds.
				Share share = (Share) data.getSerializableExtra("share");
				String nickname = data.getStringExtra("nickname");
				Boolean isCollected = data.getBooleanExtra("collected", false);
				Boolean isLiked = data.getBooleanExtra("liked", false);
				Log.i("iep", "share changed");
				SendShare sendShare = new SendShare(share.getShareid(),
						share.getShareuserid(), share.getTitle(),
						share.getContent(), share.getPictures(),
						share.getCommentnum(), share.getLikenum(),
						share.getCreatetime(), share.getUpdatetime(),
						share.getIsdel(), share.getCollectnum(), nickname,
						isCollected, isLiked);
				adapter.updateData(sendShare);
			} else if (resultCode == MyShareDetailActivity.RESULT_DELETE_SUC) {
				String shareid = data.getStringExtra("shareid");
				// Removes every row whose shareid matches the deleted share.
				adapter.delData(shareid);
			}
			break;
		case REQUEST_PUBLISH:
			if (resultCode == PublishActivity.PUBISH_SHARE_OK) {
				viewRefresh();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// we get the mListener from the Activity that created this fragment.
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnMenuViewBackListener and be a MenuContentActivity;
		// otherwise these casts throw ClassCastException.
		this.mListener = (OnMenuViewBackListener) activity;
		this.userid = ((MenuContentActivity) activity).getUserid();
		super.onAttach(activity);
	}

	/**
	 * Only replaces the id. Rows already loaded are not refetched.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Requests page pagenum and appends it. pagenum rises only on success, so after a failure the
	 * next scroll asks for the same page again. Both callbacks hide the progress bar, end any
	 * pull-to-refresh and clear isLoading.
	 */
	private void getShares() {
		ShareService.GetShareList(userid, pagenum, Config.LISTPAGESIZE,
				new ShareService.GetSharesSuccessCallback() {

					@Override
					public void onSuccess(List<SendShare> shares) {
						if (shares.size() >= Config.LISTPAGESIZE) {
							isEnd = false;
						} else {
							isEnd = true;
						}
						progressbar.setVisibility(android.view.View.GONE);
						refreshableView.finishRefreshing();
						adapter.addAll(shares);
						pagenum++;
						isLoading = false;
					}
				}, new ShareService.GetSharesFailCallback() {

					@Override
					public void onFail(String msg) {
						progressbar.setVisibility(android.view.View.GONE);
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
		case R.id.share_Item_Left:
			mListener.onMenuItemClick();
			break;
		case R.id.share_Item_Right:
			// Publishing requires a signed-in user. A guest or empty id makes the activity show
			// the login flow instead.
			if (!userid.equals("iepguest") && !userid.equals("")) {
				Intent intent = new Intent(getActivity(), PublishActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("type", PublishActivity.TYPE_SHARE);
				startActivityForResult(intent, REQUEST_PUBLISH);
			} else {
				mListener.onLogin();
			}
			break;
		default:
			break;
		}
	}

}
