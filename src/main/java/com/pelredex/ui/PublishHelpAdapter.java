/*
 * Binds a list of Help entries to rows that show only each entry's title, inflating
 * cell_content_title once per recycled row. A ListCell stored as the view's tag caches the title
 * TextView, so reused rows skip findViewById. The owner fills the list with addAll, and can remove
 * entries by index or clear them. Each change notifies the attached list view.
 */
package com.pelredex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredex.entity.Help;

import java.util.ArrayList;
import java.util.List;

class PublishHelpAdapter extends BaseAdapter {

    private List<Help> helpList = new ArrayList<Help>();
    private Context context=null;
    private float mLastMotionX;
    private float downX;
    private float movex;
    private int back_width;
    private int deltaX;

    public PublishHelpAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        return helpList.size();
    }

    @Override
    public Help getItem(int position) {
        return helpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated without a parent and tagged with their ListCell; a recycled
        // convertView already carries that tag, so the cast below relies on every row coming from
        // this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.cell_content_title, null);
            convertView
                    .setTag(new ListCell(
                            (TextView) convertView
                                    .findViewById(R.id.content_title_tv_content)));
        }
        ListCell lc = (ListCell) convertView.getTag();
        Help help = getItem(position);
        lc.getTvCellTitle().setText(help.getTitle());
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


    public void addAll(List<Help> data) {
        helpList.addAll(data);
        this.notifyDataSetChanged();
    }
    /**
     * Removes by index; a position outside 0..getCount()-1 throws IndexOutOfBoundsException before
     * any refresh happens.
     */
    public void delData(int pos) {
        helpList.remove(pos);
        this.notifyDataSetChanged();
    }
    public void clear(){
        helpList.clear();
        this.notifyDataSetChanged();
    }
}
