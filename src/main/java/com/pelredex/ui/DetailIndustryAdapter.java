/*
 * A list adapter over a mixed list of ListItems, where each item decides its own row layout,
 * clickability and rendering. ContentItem rows show an Industry name in the content layout and are
 * enabled. LabelItem rows show it in the label layout and are disabled, which keeps ListView from
 * delivering clicks for them. setmListItems must be called before the adapter is attached, because
 * getCount reads the list directly.
 */
package com.pelredex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.Industry;

import java.util.List;

public class DetailIndustryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ListItems> mListItems;

	public List<ListItems> getmListItems() {
		return mListItems;
	}

	/**
	 * Stores the list by reference and refreshes the view. Later edits to the same list show only
	 * after another notifyDataSetChanged.
	 */
	public void setmListItems(List<ListItems> mListItems) {
		this.mListItems = mListItems;
		notifyDataSetChanged();
	}

	public DetailIndustryAdapter(Context context, LayoutInflater inflater) {
		this.mContext = context;
		this.mInflater = inflater;
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is replaced.
		return position;

	}

	@Override
	public boolean isEnabled(int position) {
		return mListItems.get(position).isClickable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rendering is delegated to the item; the context is passed through, but the items shown
		// here use only the inflater.
		return mListItems.get(position).getView(mContext, convertView,
				mInflater);
	}

	/******************** interface *********************/
	public interface ListItems {
		int getLayout();

		boolean isClickable();

		View getView(Context context, View view, LayoutInflater inflater);

		Industry getContent();

	}

	/******************** class *********************/
	public class ContentItem implements ListItems {
		private Industry mIndustry;

		/**
		 * An inner, non-static class, so instances are created through an adapter instance, as in
		 * adapter.new ContentItem(industry).
		 */
		public ContentItem(Industry industry) {
			this.mIndustry = industry;
		}

		@Override
		public int getLayout() {
			return R.layout.cell_detail_industry_content;
		}

		@Override
		public boolean isClickable() {
			return true;
		}

		@Override
		public View getView(Context context, View view, LayoutInflater inflater) {
			// The passed view is replaced by a fresh inflation on every call. A recycled label row
			// is therefore never reused as a content row.
			view = inflater.inflate(getLayout(), null);
			TextView tv_view = (TextView) view
					.findViewById(R.id.cell_detail_content_tv_title);
			tv_view.setText(mIndustry.getName());
			return view;
		}

		@Override
		public Industry getContent() {
			return mIndustry;
		}

	}

	public class LabelItem implements ListItems {
		private Industry mIndustry;

		public LabelItem(Industry industry) {
			this.mIndustry = industry;
		}

		@Override
		public int getLayout() {
			return R.layout.cell_detail_industry_label;
		}

		@Override
		public boolean isClickable() {
			// Disabled label rows act as section headers.
			return false;
		}

		@Override
		public View getView(Context context, View view, LayoutInflater inflater) {
			view = inflater.inflate(getLayout(), null);

			TextView tv_view = (TextView) view
					.findViewById(R.id.cell_detail_label_tv_title);
			tv_view.setText(mIndustry.getName());
			return view;
		}

		@Override
		public Industry getContent() {
			return mIndustry;
		}

	}
}
