/*
 * Shows a paged, pull-to-refresh list of a user's like messages fetched from MessageService, and
 * opens the liked item or the liker's profile on tap. initView wires the views and requests page
 * 1. The scroll listener requests further pages when the last row is visible, and a pull calls
 * refresh, which reloads from page 1. The fields pagenum, isLoading, isEnd and isRefresh are
 * shared by these paths and the service callbacks: isLoading keeps a second request from starting
 * while one is out, and the success callback advances the page and clears old rows after a
 * refresh. MessageLikeAdapter holds the rows and formats each timestamp as a relative time.
 */
package com.pelredex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.component.RefreshableView;
import com.pelredex.entity.SendMessage;
import com.pelredex.service.MessageService;
import com.pelredex.service.MyImageLoader;
import com.pelredex.utils.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageLikeActivity extends Activity implements android.view.View.OnClickListener{

	private ProgressBar progressbar;
	private ListView listView = null;
	private MessageLikeAdapter adapter = null;
	/**
	 * Id of the user whose messages are listed, read from the "userid" extra. It is also passed on
	 * to each screen opened from a row or a row's photo.
	 */
	private String userid = "";
	private int pagenum = 0;	//页号
	private boolean isLoading = true;	//是否加载中
	private boolean isEnd = false;		//是否到最后一页
	private RefreshableView refreshableView = null;
	private boolean isRefresh = false;	//是否刷新数据
	private View tvEmptey = null;
	/**
	 * Message code handled by refreshHandler to hide the empty-list hint.
	 */
	public static final int ListEmpty = 0x11;	//无数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detail);
		//初始化控件
		initView();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Binds the views and listeners, then starts the first load. isLoading is already true and is
	 * set again before the request, so the scroll listener sees a load in progress and does not
	 * request page 1 a second time.
	 */
	private void initView() {
		listView = (ListView)findViewById(R.id.messageDetail_lv_message);
		progressbar = (ProgressBar)findViewById(R.id.messagelist_progress_bar);
		refreshableView = (RefreshableView)findViewById(R.id.message_refresh_view);
		//后退按钮
		findViewById(R.id.messageDetail_Item_Left).setOnClickListener(this);
		adapter = new MessageLikeAdapter(this);
		listView.setAdapter(adapter);
		//获取用户id
		userid = getIntent().getStringExtra("userid");
		//加载数据滚动监听
		listView.setOnScrollListener(new ListViewScrollListener());
		//点击项监听
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		//空数据提示
		tvEmptey = findViewById(R.id.listview_tv_empty);
		//下拉刷新监听
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.i("iep", "refresh");
				// A pull while a page loads is not sent.
				if (isLoading) {
					refreshableView.finishRefreshing();
					return;
				}
				// Hides the empty-list hint through refreshHandler before the reload starts.
				refreshHandler.sendEmptyMessage(ListEmpty);
				refresh();
			}
		},123);
		pagenum = 1;
		isLoading = true;
		//获取列表数据
		getMessageLike();
	}
	
	/**
	 * 刷新数据
	 */
	private void refresh() {
		// A refresh restarts at page 1, and the success callback replaces the existing rows
		// instead of appending to them. No page load starts while it is out.
		pagenum = 1;
		isRefresh = true;
		isLoading = true;
		//获取列表数据
		getMessageLike();
	}
	
	/**
	 * 获取列表数据
	 */
	private void getMessageLike() {
		// The hint stays hidden while a request is out; both callbacks show it again only if the
		// adapter is still empty afterwards.
		tvEmptey.setVisibility(View.GONE);
		// LISTPAGESIZE is the page size, and the full-page check in onSuccess depends on it. The 4
		// is passed to the service unchanged.
		MessageService.getSendMessage(userid, 4, pagenum, 
						Config.LISTPAGESIZE, new MessageService.GetSendMessageSuccessCallback() {
			
			@SuppressLint("UseValueOf")
			@Override
			public void onSuccess(List<SendMessage> messages) {
				// A full page means more may follow. A shorter page, including an empty one, sets
				// isEnd so the scroll listener stops requesting pages.
				if (messages.size() >= Config.LISTPAGESIZE) {
					isEnd = false;
				} else {
					isEnd = true;
				}
				if (isRefresh) {	//如果是刷新操作
					// Rows are cleared only once the new page has arrived, so the old list stays
					// on screen during the reload.
					adapter.clear();
					isRefresh = false;
				}
				progressbar.setVisibility(View.GONE);
				refreshableView.finishRefreshing();
				adapter.addList(messages);
				// pagenum now names the next page to request; after a refresh it becomes 2.
				pagenum++;
				isLoading = false;
				if (adapter.getCount() == 0) {
					tvEmptey.setVisibility(View.VISIBLE);
				} else {
					tvEmptey.setVisibility(View.GONE);
				}
			}
		}, new MessageService.MessageFailCallback() {
			
			@Override
			public void onFail(String msg) {
				// The failure path leaves pagenum and isRefresh unchanged. The next load asks for
				// the same page, and after a failed refresh the rows are still cleared on the next
				// success.
				isLoading = false;
				progressbar.setVisibility(View.GONE);
				refreshableView.finishRefreshing();
				Toast.makeText(MessageLikeActivity.this, msg, Toast.LENGTH_SHORT).show();
				if (adapter.getCount() == 0) {
					tvEmptey.setVisibility(View.VISIBLE);
				} else {
					tvEmptey.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ListEmpty: 
				//隐藏空列表数据提示
				tvEmptey.setVisibility(View.GONE);
				break; 
			}
			super.handleMessage(msg);
		}
		
	};
	
	class ListViewScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last row is visible when first plus visible equals the total, for example rows
			// 10 to 19 of 20. onScroll fires often, so isLoading and isEnd allow only one request
			// at a time and none past the last page.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if (isLoading) {
					
				} else {
					if (isEnd) {
						
					} else {
						//显示进度条，进行获取数据
						progressbar.setVisibility(View.VISIBLE);
						isLoading = true;
						getMessageLike();
					}
				}
			}
		}	
	}
	
	
	class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The message type picks the target screen, and the parent id is passed as the help or
			// share id.
			SendMessage message = adapter.getItem(position);
			message.getParentid();
			Intent intent = new Intent();
			intent.putExtra("userid", userid);
			switch (message.getType()) {
			case 1:	//求助赞
				intent.setClass(MessageLikeActivity.this, MyHelpDetailActivity.class);
				intent.putExtra("helpid", message.getParentid());
				startActivity(intent);
				break;
			case 2:	//分享赞
				intent.setClass(MessageLikeActivity.this, MyShareDetailActivity.class);
				intent.putExtra("shareid", message.getParentid());
				startActivity(intent);
				break;
			case 3:	//求助回复赞
			case 4:	//回复评论赞
				// For types 3 and 4, the parent id's prefix, "help" or "share", selects the detail
				// screen.
				String newParentid = message.getParentid();
				if (newParentid.startsWith("help")) {
					intent.setClass(MessageLikeActivity.this, HelpDetailActivity.class);
					intent.putExtra("helpid", message.getParentid());
				} else if (newParentid.startsWith("share")) {
					intent.setClass(MessageLikeActivity.this, ShareDetailActivity.class);
					intent.putExtra("shareid", message.getParentid());
				}
				startActivity(intent);
				break;
			}
		}
		
	}
	
	class MessageLikeAdapter extends BaseAdapter {

		/**
		 * Rows in display order. addList appends and clear empties the list, and each notifies the
		 * list view.
		 */
		private List<SendMessage> data = new ArrayList<SendMessage>();
		private MyImageLoader imageLoader = null;
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Relative times are measured against the moment a row is drawn.
		 */
		private Date currentDate = new Date();
		private Context context;
		
		/**
		 * One image loader per adapter serves every row's photo.
		 */
		public MessageLikeAdapter(Context context) {
			this.context=context;
			imageLoader = new MyImageLoader(context);
		}
				
		private Context getContext() {
			return this.context;
		}

		/**
		 * 把新数据插入到适配器结尾
		 * @param messages
		 */
		public void addList(List<SendMessage> messages) {
			data.addAll(messages);
			this.notifyDataSetChanged();
		}
		
		/**
		 * 清除原数据
		 */
		public void clear() {
			data.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public SendMessage getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows cache their child views in a ListCell tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {							//如果convertView为空
				convertView = LayoutInflater.from(getContext()).
						inflate(R.layout.cell_message_like, null);
				convertView.setTag(new ListCell((ImageView)convertView.findViewById(R.id.cell_message_userPhoto),
						(TextView)convertView.findViewById(R.id.cell_message_nickname),
						(TextView)convertView.findViewById(R.id.cell_message_tv_datetime),
						(TextView)convertView.findViewById(R.id.cell_message_tv_label),
						(TextView)convertView.findViewById(R.id.cell_message_tv_contentTitle)));
			}
			final ListCell lc = (ListCell)convertView.getTag();
			final SendMessage message = getItem(position);//赋值
			// The stored picture path is appended to Config.url to form the full address.
			imageLoader.disPlayRoundImage(Config.url + message.getPicture(), lc.getIvPhoto());	
			// The listener is replaced on each bind, so a recycled row opens the profile of its
			// current message's user. It does nothing when that user id is null or empty.
			lc.getIvPhoto().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (message.getUserid() != null && !message.getUserid().isEmpty()) {
						Intent intent = new Intent(getContext(), MyAttentionDetailActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("friendid", message.getUserid());
						getContext().startActivity(intent);
					}
				}
			});
			// A label is set only for types 1 and 2; other types clear a recycled row's label.
			switch (message.getType()) {
			case 1:
				lc.getTvLabel().setText(getContext().getResources()
						.getString(R.string.likehelp));
				break;
			case 2:
				lc.getTvLabel().setText(getContext().getResources()
						.getString(R.string.likeshare));
				break;
			default:
				lc.getTvLabel().setText("");
				break;
			}
			lc.getTvNickname().setText(message.getNickname());
			Date date = message.getUpdatetime();
			String datetime = "";
			// interval is in seconds. A time later than now gives a negative value, which falls
			// into the first branch and shows 刚刚.
			currentDate = new Date();
			long currentTime = currentDate.getTime();
			long upTime = date.getTime();
			long interval = (currentTime - upTime) / 1000;
			// For example, 150 s gives 2 minutes, so 2分钟前; 5400 s on the same day of the month
			// gives 1小时前; 100000 s gives 1 day, so 1天前; 3 days or more shows the yyyy-MM-dd date.
			if (interval < 3600) {
				long minutes = interval / 60;
				if (minutes < 1) {
					datetime = "刚刚";
				} else {
					datetime = minutes + "分钟前";
				}
			} else if (interval < 24 * 3600) {
				// Between 1 and 24 hours, a day of the month that differs from today's shows 1天前
				// instead of an hour count.
				if (currentDate.getDate() != date.getDate()) {
					datetime = "1天前";
				} else {
					datetime = (interval / 3600) + "小时前";
				}
			} else if (interval < 3 * 24 * 3600) {
				long days = interval / 3600 / 24;
				datetime = days + "天前";
			} else {
				datetime = df.format(message.getUpdatetime());
			}
			lc.getTvDate().setText(datetime);
			lc.getTvTitle().setText(message.getTitle());
			return convertView;
		}
		
		private Object getReources() {
			return null;
		}
		
		/**
		 * Holds a row's child views and is stored as the row's tag.
		 */
		class ListCell {
			private ImageView ivPhoto;
			private TextView tvNickname;
			private TextView tvDate;
			private TextView tvLabel;
			private TextView tvTitle;
			public ListCell(ImageView ivPhoto, TextView tvNickname,
					TextView tvDate, TextView tvLabel, TextView tvTitle) {
				this.ivPhoto = ivPhoto;
				this.tvNickname = tvNickname;
				this.tvDate = tvDate;
				this.tvLabel = tvLabel;
				this.tvTitle = tvTitle;
			}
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
			public TextView getTvDate() {
				return tvDate;
			}
			public void setTvDate(TextView tvDate) {
				this.tvDate = tvDate;
			}
			public TextView getTvLabel() {
				return tvLabel;
			}
			public void setTvLabel(TextView tvLabel) {
				this.tvLabel = tvLabel;
			}
			public TextView getTvTitle() {
				return tvTitle;
			}
			public void setTvTitle(TextView tvTitle) {
				this.tvTitle = tvTitle;
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messageDetail_Item_Left:
			this.finish();
			break;
		}
	}
}
