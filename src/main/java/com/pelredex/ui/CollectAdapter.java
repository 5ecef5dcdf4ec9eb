/*
 * Fills a list of collected posts; each row shows the poster's nickname, the title, and the
 * comment and collect counts. Rows come from dataList, which addAll, clear, delData and delDataPos
 * change, and which updateData edits in place; every change calls notifyDataSetChanged so the list
 * redraws. updateData matches rows by contentid against a help or share id and copies that item's
 * collected flag and counts, so the list shows changes made on other screens. getView reuses rows
 * with a ListCell holder kept in the view's tag.
 */
package com.pelredex.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.SendCollect;
import com.pelredex.entity.SendHelp;
import com.pelredex.entity.SendShare;

import java.util.ArrayList;
import java.util.List;

class CollectAdapter extends BaseAdapter {

	private List<SendCollect> dataList = new ArrayList<SendCollect>();

	private Context context = null;

	public CollectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Caches the four text views of a row so reused rows skip findViewById.
	 */
	private static class ListCell {
		private TextView tvNickname;
		private TextView tvContentTitle;
		private TextView tvCommentCount;
		private TextView tvCollectCount;

		public ListCell(TextView tvNickname, TextView tvContentTitle, TextView tvCommentCount, TextView tvCollectCount) {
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

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public SendCollect getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so it shifts when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reuses the search-result row layout, so the view ids are the searchContent ones.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_search_content, null);
			ListCell lc = new ListCell((TextView) convertView.findViewById(R.id.searchContent_tv_nickname),
					(TextView) convertView.findViewById(R.id.searchContent_tv_content),
					(TextView) convertView.findViewById(R.id.search_content_commentCount),
					(TextView) convertView.findViewById(R.id.search_content_collectCount));
			convertView.setTag(lc);
		}

		ListCell lc = (ListCell) convertView.getTag();
		SendCollect collect = dataList.get(position);
		// Turns the counts into text with + "", because setText given a bare int would treat it as
		// a string resource id.
		lc.getTvCollectCount().setText(collect.getCollectnum() + "");
		lc.getTvCommentCount().setText(collect.getCommentnum() + "");
		lc.getTvContentTitle().setText(collect.getTitle());
		lc.getTvNickname().setText(collect.getNickname());

		return convertView;
	}

	public Context getContext() {
		return context;
	}

	public void updateData(SendHelp help) {
		for (int i = 0; i < this.getCount(); i++) {
			// contentid must not be null, because equals is called on it. Every row with a
			// matching id is updated, and the list is notified once per match.
			if (getItem(i).getContentid().equals(help.getHelpid())) {
				Log.i("iep", "helpid=" + help.getHelpid());
				this.dataList.get(i).setCollected(help.isCollected());
				this.dataList.get(i).setCollectnum(help.getCollectnum());
				this.dataList.get(i).setCommentnum(help.getCommentnum());
				notifyDataSetChanged();
			}
		}

	}

	public void updateData(SendShare share) {
		for (int i = 0; i < this.getCount(); i++) {
			// Works like the help version, but matches rows on shareid.
			if (getItem(i).getContentid().equals(share.getShareid())) {
				Log.i("iep", "shareid=" + share.getShareid());
				this.dataList.get(i).setCollected(share.isCollected());
				this.dataList.get(i).setCollectnum(share.getCollectnum());
				this.dataList.get(i).setCommentnum(share.getCommentnum());
				notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean isEnabled(int position) {
		// Delegates to BaseAdapter, which leaves every row enabled.
		return super.isEnabled(position);
	}

	/**
	 * Removes entries with the given contentid, notifying after each removal.
	 */
	public void delData(String contentid) {
		for (int i = 0; i < this.getCount(); i++) {
			if (getItem(i).getContentid().equals(contentid)) {
				Log.i("iep", "helpid=" + contentid);
				// i-- keeps the loop at the same index after a removal, because the next item
				// shifts down into it. For example, with ids [a, a, b] and contentid a, both a
				// rows are removed and b ends up at index 0.
				dataList.remove(i--);
				notifyDataSetChanged();
			}
		}
	}
	public void delDataPos(int pos) {
		// pos must be between 0 and getCount() - 1, or ArrayList throws IndexOutOfBoundsException.
		dataList.remove(pos);
		notifyDataSetChanged();
	}


	public void addAll(List<SendCollect> data) {
		// Appends the new rows after the existing ones and keeps the rows already there.
		dataList.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the list and notifies it, so the list view lays out no rows.
		dataList.clear();
		notifyDataSetChanged();
	}

}
