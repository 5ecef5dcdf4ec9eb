/*
 * Holds the users returned by a user search and draws each one as a row with a round photo,
 * nickname and signature. addList appends rows and clear empties them, and each change calls
 * notifyDataSetChanged so the attached list redraws. getView reuses recycled row views through a
 * holder kept in the view's tag.
 */
package com.pelredex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredex.entity.User;
import com.pelredex.service.MyImageLoader;
import com.pelredex.utils.Config;

import java.util.ArrayList;
import java.util.List;

class SearchUserAdapter extends BaseAdapter{
	/**
	 * Holder for one row's views, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ListCell{
		private ImageView ivPhoto;
		public ImageView getIvPhoto() {
			return ivPhoto;
		}
		public void setIvPhoto(ImageView ivPhoto) {
			this.ivPhoto = ivPhoto;
		}
		public TextView getTvNickname() {
			return tvNickname;
		}
		public void setTvNickname(TextView tvNickname) {
			this.tvNickname = tvNickname;
		}
		public TextView getTvSigntxt() {
			return tvSigntxt;
		}
		public void setTvSigntxt(TextView tvSigntxt) {
			this.tvSigntxt = tvSigntxt;
		}
		private TextView tvNickname;
		private TextView tvSigntxt;
		public ListCell(ImageView ivPhoto, TextView tvNickname,
				TextView tvSigntxt) {
			super();
			this.ivPhoto = ivPhoto;
			this.tvNickname = tvNickname;
			this.tvSigntxt = tvSigntxt;
		}
		
	}
	
	/**
	 * Grows only by appending: insertion order is display order, and duplicates are kept.
	 */
	private List<User> data = new ArrayList<User>();
	private Context context =  null;
	private MyImageLoader imageLoader =  null;
	
	public SearchUserAdapter(Context context){
		this.context = context;
		this.imageLoader = new MyImageLoader(context);
	}
	public void addList(List<User> list){
		this.data.addAll(list);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Empties the users and redraws the list.
	 */
	public void clear(){
		this.data.clear();
		this.notifyDataSetChanged();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public User getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not stay with the same user after a clear.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListCell lc = null;
		User user = null;
		
		// The row is inflated with a null parent, so layout params from its root are not applied.
		// Later calls reuse this view and its holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.cell_search_user, null);
			convertView.setTag(new ListCell((ImageView) convertView
					.findViewById(R.id.user_iv_photo), (TextView) convertView
					.findViewById(R.id.user_tv_nickname), (TextView) convertView
					.findViewById(R.id.user_tv_signtxt)));
		}
		lc = (ListCell) convertView.getTag();
		
		user = this.data.get(position);
		lc.getTvNickname().setText(user.getNickname());
		String signtxt = user.getSigntxt();
		// A signature that is empty or equal to the text "null" is treated as absent.
		if(!signtxt.equals("null") && !signtxt.isEmpty()){
			lc.getTvSigntxt().setText(user.getSigntxt());
		} else {
			// recycled cells may still hold another user's signature
			lc.getTvSigntxt().setText("");
		}
		ImageView ivPhoto = lc.getIvPhoto();
		// The user's picture value is appended to Config.url to form the full image address.
		this.imageLoader.disPlayRoundImage(Config.url + user.getPicture(), ivPhoto);
		return convertView;
	}

}
