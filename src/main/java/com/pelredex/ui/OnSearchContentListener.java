package com.pelredex.ui;

import android.widget.AbsListView;

// 为了管理搜索请求而设计的接口
interface OnSearchContentListener {
	//列表滚动时
	void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount);
	//下拉的请求
	void onPull();
}
