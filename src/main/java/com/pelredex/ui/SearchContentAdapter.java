/*
 * Supplies rows for the list of content search results; each row shows a nickname, title, comment
 * count and collect count from a SendHelpShare. A row is inflated from cell_search_content once
 * and then recycled. A ListCell holding its four TextViews is stored as the row's tag, so later
 * binds skip the view lookups. addList appends to the data and clear empties it, and both notify
 * the list view to redraw.
 */
package com.pelredex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.SendHelpShare;

import java.util.ArrayList;
import java.util.List;

class SearchContentAdapter extends BaseAdapter {
	/**
	 * Results build up in order across pages; only clear removes them.
	 */
	List<SendHelpShare> data = new ArrayList<SendHelpShare>();
	private Context context = null;

	private static class ListCell {
		private TextView tvNickname;
		private TextView tvContentTitle;
		private TextView tvCommentCount;
		private TextView tvCollectCount;

		public ListCell(TextView tvNickname, TextView tvContentTitle,
				TextView tvComment, TextView tvCollect) {
			super();
			this.tvNickname = tvNickname;
			this.tvContentTitle = tvContentTitle;
			this.tvCommentCount = tvComment;
			this.tvCollectCount = tvCollect;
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

	public SearchContentAdapter(Context context) {
		this.context = context;
	}

	public void addList(List<SendHelpShare> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SendHelpShare getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids do not stay stable across clear and addList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a newly inflated row gets a new ListCell; a recycled convertView already carries
		// the one it got when first inflated.
		if (convertView == null) {

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.cell_search_content, null);
			convertView.setTag(new ListCell((TextView) convertView
					.findViewById(R.id.searchContent_tv_nickname),
					(TextView) convertView
							.findViewById(R.id.searchContent_tv_content),
					(TextView) convertView
							.findViewById(R.id.search_content_commentCount),
					(TextView) convertView
							.findViewById(R.id.search_content_collectCount)));
		}
		ListCell lc = (ListCell) convertView.getTag();

		SendHelpShare item = data.get(position);
		// Every field is set on each bind, so a recycled row shows nothing of its previous item.
		// The counts pass through String.valueOf so that setText receives text.
		lc.getTvCollectCount().setText(String.valueOf(item.getCollectnum()));
		lc.getTvCommentCount().setText(String.valueOf(item.getCommentnum()));
		lc.getTvContentTitle().setText(item.getTitle());
		lc.getTvNickname().setText(item.getNickname());
		return convertView;
	}

}
