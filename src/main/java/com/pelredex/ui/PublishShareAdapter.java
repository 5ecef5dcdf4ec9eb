/*
 * Binds a list of Share entries to rows that show only each entry's title, reusing the
 * cell_content_title layout. A ListCell in each row's tag caches the title TextView across
 * recycled views. The owner fills the list with addAll, deletes entries by index or clears them,
 * and each change notifies the attached list view.
 */
package com.pelredex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.Share;

import java.util.ArrayList;
import java.util.List;

class PublishShareAdapter extends BaseAdapter {

    private List<Share> shareList = new ArrayList<Share>();
    private Context context=null;
    public PublishShareAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        return shareList.size();
    }

    @Override
    public Share getItem(int position) {
        return shareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are created only when no recycled view is supplied, and are tagged at that point,
        // which is what makes the later getTag cast valid.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.cell_content_title, null);
            convertView
                    .setTag(new ListCell(
                            (TextView) convertView
                                    .findViewById(R.id.content_title_tv_content)));
        }
        ListCell lc = (ListCell) convertView.getTag();
        Share share = getItem(position);
        lc.getTvCellTitle().setText(share.getTitle());
        return convertView;
    }
    private static class ListCell {
        TextView tvCellTitle;

        public ListCell(TextView tvCellTitle) {
            this.tvCellTitle = tvCellTitle;
        }

        public TextView getTvCellTitle() {
            return tvCellTitle;
        }
    }

    public Context getContext() {
        return context;
    }


    public void addAll(List<Share> data) {
        shareList.addAll(data);
        this.notifyDataSetChanged();
    }

    /**
     * Removes by list index, so positions after pos shift down by one; an index out of range
     * throws before notifyDataSetChanged runs.
     */
    public void delData(int pos) {
        shareList.remove(pos);
        this.notifyDataSetChanged();
    }
    public void clear(){
        shareList.clear();
        this.notifyDataSetChanged();
    }

}
