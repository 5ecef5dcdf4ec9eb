/*
 * Fills a list of followed users; each row shows a round photo, a nickname and a signature. Rows
 * come from an internal list that addList appends to and clear empties, and both call
 * notifyDataSetChanged so the list redraws. getView reuses row views and keeps their child views
 * in a ListCell stored as the view's tag. Photos load through a single MyImageLoader created with
 * the adapter.
 */
package com.pelredex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.entity.SendFriendly;
import com.pelredex.service.MyImageLoader;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.List;

class AttentionAdapter extends BaseAdapter {
	private List<SendFriendly> data = new ArrayList<SendFriendly>();
	private Context context = null;
	private MyImageLoader imageLoader = null;

	/**
	 * Holds a row's child views so a reused row skips findViewById; the overridden Object methods
	 * only call super.
	 */
	private static class ListCell {
		private ImageView iv_photo;
		private TextView tv_nickname;
		private TextView tv_signtxt;

		public ImageView getIvPhoto() {
			return iv_photo;
		}

		public void setIvPhoto(ImageView ivPhoto) {
			this.iv_photo = ivPhoto;
		}

		public TextView getTvNickname() {
			return tv_nickname;
		}

		public void setTvNickname(TextView tvNickname) {
			this.tv_nickname = tvNickname;
		}

		public TextView getTvSigntxt() {
			return tv_signtxt;
		}

		public void setTvSigntxt(TextView tvSigntxt) {
			this.tv_signtxt = tvSigntxt;
		}

		public ListCell(ImageView iv_photo, TextView tv_nickname, TextView tv_signtxt) {
			this.iv_photo = iv_photo;
			this.tv_nickname = tv_nickname;
			this.tv_signtxt = tv_signtxt;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return super.toString();
		}

	}

	public AttentionAdapter(Context context) {
		this.context = context;
		// Creates one loader for the adapter, which every row shares.
		this.imageLoader = new MyImageLoader(context);

	}

	public void addList(List<SendFriendly> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		// Tells the list, so it does not lay out rows that are gone.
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
	public SendFriendly getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so a row's id changes when items are added or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_attention, null);
			ListCell lc = new ListCell((ImageView) convertView.findViewById(R.id.attention_photo),
					(TextView) convertView.findViewById(R.id.attention_nickname), 
					(TextView) convertView.findViewById(R.id.attention_signtxt)
			);

			// Stores the holder on the view, so a reused convertView already carries the ListCell
			// for its children.
			convertView.setTag(lc);
		}

		ListCell lc = (ListCell) convertView.getTag();
		SendFriendly friendly = data.get(position);
		lc.getTvNickname().setText(friendly.getNickname());
		String signtxt =friendly.getSigntxt();
		// A signature that is empty or is the literal text "null" counts as missing, and signtxt
		// itself must not be null. The else branch clears the text so a reused row does not keep
		// the previous user's signature.
		if(!signtxt.equals("null") && !signtxt.isEmpty() ){
			lc.getTvSigntxt().setText(friendly.getSigntxt());
		} else {
			lc.getTvSigntxt().setText("");
		}
		ImageView ivPhoto = lc.getIvPhoto();
		// Takes the picture as a path appended to Config.url and shows it in this row's ImageView
		// as a round image.
		this.imageLoader.disPlayRoundImage(Config.url + friendly.getPicture(), ivPhoto);

		return convertView;
	}
}
