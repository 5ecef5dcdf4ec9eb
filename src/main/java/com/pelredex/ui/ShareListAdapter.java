/*
 * Backs the share ListView with an in-memory list of SendShare. Each row shows the nickname,
 * title, comment count and collect count through a cached ListCell holder. addAll, clear,
 * updateData and delData change the list and call notifyDataSetChanged, so the list redraws.
 * updateData and delData find rows by shareid.
 */
package com.pelredex.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.SendShare;

import java.util.ArrayList;
import java.util.List;

class ShareListAdapter extends BaseAdapter{
	
	/**
	 * The adapter's own list. addAll copies the given items into it, so later changes to the
	 * caller's list do not show here.
	 */
	private List<SendShare> data = new ArrayList<SendShare>();
	private Context context = null;
	
	public ShareListAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public SendShare getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an id shifts when rows before it are removed.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only new rows are inflated and get their four TextViews cached in the tag. Recycled rows
		// reuse that holder and skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_search_content, null);
			ListCell lc = new ListCell((TextView) convertView.findViewById(R.id.searchContent_tv_nickname), 
					(TextView) convertView.findViewById(R.id.searchContent_tv_content), 
					(TextView) convertView.findViewById(R.id.search_content_commentCount),
					(TextView) convertView.findViewById(R.id.search_content_collectCount));
			convertView.setTag(lc);
		}
		ListCell lc = (ListCell) convertView.getTag();
		SendShare share = this.data.get(position);
		// The counts are turned into Strings with "" because TextView.setText(int) would treat an
		// int as a string resource id.
		lc.getTvCollectCount().setText(share.getCollectnum() + "");
		lc.getTvCommentCount().setText(share.getCommentnum() + "");
		lc.getTvContentTitle().setText(share.getTitle());
		lc.getTvNickname().setText(share.getNickname());
		
		return convertView;
	}

	public Context getContext() {
		return context;
	}

	public void updateData(SendShare sendshare){
		// Replaces every row with an equal shareid, not only the first, and notifies once per
		// match.
		for(int i = 0; i < this.getCount(); i++){
			if(this.getItem(i).getShareid().equals(sendshare.getShareid())){
				Log.i("iep", "shareid=" + sendshare.getShareid());
				this.data.set(i, sendshare);
				this.notifyDataSetChanged();
			}
		}
	}
	
	public void delData(String shareid){
		for(int i = 0; i < this.getCount(); i++){
			if(this.getItem(i).getShareid().equals(shareid)){
				Log.i("iep", "shareid=" + shareid);
				// The i-- makes the loop look again at the index that now holds the next row.
				// Example: with matches at indexes 2 and 3, removing 2 moves the second match to
				// 2, and the loop checks it next.
				this.data.remove(i--);
				this.notifyDataSetChanged();
			}
		}
	}
	
	
	public void addAll(List<SendShare> shares) {
		data.addAll(shares);
		this.notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		this.notifyDataSetChanged();
	}
	
	

	/**
	 * A view holder for one row's four TextViews, stored as the row view's tag.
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
