/*
 * Holds help posts in memory in the order added and binds each one to a reused row showing
 * nickname, title, comment count and collect count. HelpFragment fills it with addAll and clear,
 * and patches rows by helpid with updateData and delData. Each mutator calls notifyDataSetChanged
 * so the ListView redraws.
 */
package com.pelredex.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.SendHelp;

import java.util.ArrayList;
import java.util.List;

// list adapter for help posts
class HelpListAdapter extends BaseAdapter {

	private List<SendHelp> data = new ArrayList<>();
	private Context context = null;

	public HelpListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SendHelp getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the helpid, so it shifts when rows are removed or the
		// list is cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; its four TextViews are kept in a
		// ListCell tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.cell_search_content, null);
			convertView.setTag(new ListCell(
					(TextView) convertView
							.findViewById(R.id.searchContent_tv_nickname),
					(TextView) convertView
							.findViewById(R.id.searchContent_tv_content),
					(TextView) convertView
							.findViewById(R.id.search_content_commentCount),
					(TextView) convertView
							.findViewById(R.id.search_content_collectCount)));
		}
		ListCell lc = (ListCell) convertView.getTag();
		SendHelp help = data.get(position);
		// The counts are turned into strings by concatenation, because setText with a bare int
		// would be read as a resource id.
		lc.getTvCollectCount().setText(help.getCollectnum() + "");
		lc.getTvCommentCount().setText(help.getCommentnum() + "");
		lc.getTvContentTitle().setText(help.getTitle());
		lc.getTvNickname().setText(help.getNickname());
		return convertView;
	}

	public Context getContext() {
		return context;
	}

	public void updateData(SendHelp help) {
		// Replaces every row whose helpid matches, not just the first, and notifies once per
		// match; no match leaves the list unchanged.
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getHelpid().equals(help.getHelpid())) {
				Log.i("iep", "helpid=" + help.getHelpid());
				data.set(i, help);
				notifyDataSetChanged();
			}
		}
	}

	public void delData(String helpid) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getHelpid().equals(helpid)) {
				Log.i("iep", "helpid=" + helpid);
				// i-- rechecks the index the next row has shifted into: with matches at 3 and 4,
				// removing 3 moves the old 4 to index 3, which is then checked.
				data.remove(i--);
				notifyDataSetChanged();
			}
		}
	}

	public void addAll(List<SendHelp> helps) {
		data.addAll(helps);
		notifyDataSetChanged();
	}

	public void add(SendHelp help) {
		data.add(help);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Holds the four TextViews of one row so getView can fill them directly.
	 */
	private static class ListCell {

		private TextView tvNickname;
		private TextView tvContentTitle;
		private TextView tvCommentCount;
		private TextView tvCollectCount;

		public ListCell(TextView tvNickname, TextView tvContentTitle,
				TextView tvCommentCount, TextView tvCollectCount) {
			super();
			this.tvNickname = tvNickname;
			this.tvContentTitle = tvContentTitle;
			this.tvCommentCount = tvCommentCount;
			this.tvCollectCount = tvCollectCount;
		}

		public TextView getTvNickname() {
			return tvNickname;
		}

		public void setTvNickname(TextView tvNickname) {
			this.tvNickname = tvNickname;
		}

		public TextView getTvContentTitle() {
			return tvContentTitle;
		}

		public void setTvContentTitle(TextView tvContentTitle) {
			this.tvContentTitle = tvContentTitle;
		}

		public TextView getTvCommentCount() {
			return tvCommentCount;
		}

		public void setTvCommentCount(TextView tvCommentCount) {
			this.tvCommentCount = tvCommentCount;
		}

		public TextView getTvCollectCount() {
			return tvCollectCount;
		}

		public void setTvCollectCount(TextView tvCollectCount) {
			this.tvCollectCount = tvCollectCount;
		}
	}
}
