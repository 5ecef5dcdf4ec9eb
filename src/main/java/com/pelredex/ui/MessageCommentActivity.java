package com.pelredex.ui;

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

/**
 * 评论消息列表
 *
 */
public class MessageCommentActivity extends Activity implements View.OnClickListener{
	
	
	private ListView listView=null;
	private MessageCommentAdapter adapter=null;
	private ProgressBar progressbar;
	private String userid="";
	private int pagenum=0;
	private boolean isLoading=true;
	private boolean isEnd=false;
	private boolean isRefresh=false;
	private RefreshableView refreshableView = null;
	private View tvEmptey=null;
	
	public static final int ListEmpty=17;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_message_detail);
		listView = (ListView) this.findViewById(R.id.messageDetail_lv_message);
		progressbar=(ProgressBar)this.findViewById(R.id.messagelist_progress_bar);
		refreshableView=(RefreshableView) this.findViewById(R.id.message_refresh_view);
		tvEmptey=this.findViewById(R.id.listview_tv_empty);
		findViewById(R.id.messageDetail_Item_Left).setOnClickListener(this);
		adapter=new MessageCommentAdapter(this);
		listView.setAdapter(adapter);
		userid=getIntent().getStringExtra("userid");
		listView.setOnScrollListener(new ListViewScrollListener());
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				Log.i("iep","refresh");
				if(isLoading){
					refreshableView.finishRefreshing();
					return;
				}
				refreshHandler.sendEmptyMessage(ListEmpty);
				refresh();
			}
		}, 122);
		
		pagenum=1;
		isLoading=true;
		refreshableView.updateHeaderView();
		getMessageComment();
		
		super.onCreate(savedInstanceState);
	}
	
	Handler refreshHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ListEmpty:
				tvEmptey.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void refresh(){
		pagenum=1;
		isRefresh=true;
		isLoading=true;
		getMessageComment();
	}
	
	private void getMessageComment(){
		MessageService.getSendMessage(userid, 1, pagenum, Config.LISTPAGESIZE, 
				new MessageService.GetSendMessageSuccessCallback() {
					@Override
					public void onSuccess(List<SendMessage> list) {

						if(list.size()>=Config.LISTPAGESIZE){
							isEnd=false;
						}else{
							isEnd=true;
						}
						
						if(isRefresh){
							adapter.clear();
							isRefresh=false;
						}
						
						progressbar.setVisibility(View.GONE);
						refreshableView.finishRefreshing();
						adapter.addList(list);
						pagenum++;
						isLoading=false;
						
						if(adapter.getCount()==0){
							tvEmptey.setVisibility(View.VISIBLE);
						}else{
							tvEmptey.setVisibility(View.GONE);
						}
					}
				}, 
				new MessageService.MessageFailCallback() {
					@Override
					public void onFail(String msg) {
						isLoading=false;
						progressbar.setVisibility(View.GONE);
						refreshableView.finishRefreshing();
						Toast.makeText(MessageCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
						
						if(adapter.getCount()==0){
							tvEmptey.setVisibility(View.VISIBLE);
						}else{
							tvEmptey.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messageDetail_Item_Left:
			finish();
			break;
		}
	}
	
	/**************************** listview ***************************/
	
	class MessageCommentAdapter extends BaseAdapter {

		private Context context;
		private List<SendMessage> data = new ArrayList<SendMessage>();
		private com.pelredex.service.MyImageLoader imageLoader = null;
		private Date currentDate=new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		public MessageCommentAdapter(Context context) {
			this.context = context;
			imageLoader = new com.pelredex.service.MyImageLoader(context);
		}

		private Context getContext() {
			return context;
		}

		private Object getReources() {
			return null;
		}

		public void addList(List<SendMessage> list) {
			data.addAll(list);
			notifyDataSetChanged();
		}
		
		public void clear(){
			data.clear();
			notifyDataSetChanged();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.cell_message_comment, null);
				convertView.setTag(new ListCell(
						(ImageView) convertView.findViewById(R.id.cell_message_userPhoto),
						(TextView) convertView.findViewById(R.id.cell_message_nickname),
						(TextView) convertView.findViewById(R.id.cell_message_tv_datetime),
						(TextView) convertView.findViewById(R.id.cell_message_tv_label),
						(TextView) convertView.findViewById(R.id.cell_message_tv_contentTitle),
						(TextView) convertView.findViewById(R.id.cell_message_tv_comment)));
			}

			ListCell lc = (ListCell) convertView.getTag();
			final SendMessage message=getItem(position);
			imageLoader.disPlayRoundImage(Config.url+message.getPicture(),
					lc.getIvPhoto());
			lc.getIvPhoto().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(message.getUserid()!=null&&!message.getUserid().isEmpty()){
						Intent intent = new Intent(getContext(),MyAttentionDetailActivity.class);
						intent.putExtra("userid", userid);
						intent.putExtra("friendid", message.getUserid());
						getContext().startActivity(intent);
					}
				}
			});
			
			switch(message.getType()){
			case 1:
				lc.getTvLabel().setText(getContext().getResources().getString(R.string.commenthelp));
				break;
			case 2:
				lc.getTvLabel().setText(getContext().getResources().getString(R.string.commentshare));
				break;
			default:
				lc.getTvLabel().setText("");
				break;
			}
			
			lc.getTvComment().setText(message.getContent());
			lc.getTvNickname().setText(message.getNickname());
			Date date=message.getUpdatetime();
			currentDate=new Date();
			long seconds=(currentDate.getTime()-date.getTime())/1000;
			String strdate="";
			if(seconds<3600){
				long minutes=seconds/60;
				if(minutes<1){
					strdate="刚刚";
				}else{
					strdate=minutes+"分钟前";
				}
			}else if(seconds<24*3600){
				if(currentDate.getDate()!=date.getDate()){
					strdate="1天前";
				}else{
					long hour=seconds/3600;
					strdate=hour+"小时前";
				}
				
			}else if(seconds<3*24*3600){
				long day=seconds/3600/24;
				strdate=day+"天前";
			}else{
				strdate=df.format(message.getUpdatetime());
			}
			
			lc.getTvDate().setText(strdate);
			
			lc.getTvTitle().setText(message.getTitle());
			
			return convertView;
		}
		
		class ListCell{
			
			private ImageView ivPhoto;
			private TextView tvNickname;
			private TextView tvDate;
			private TextView tvLabel;
			private TextView tvTitle;
			private TextView tvComment;
			
			public ListCell(ImageView ivPhoto, TextView tvNickname,
					TextView tvDate, TextView tvLabel, TextView tvTitle,
					TextView tvComment) {
				this.ivPhoto = ivPhoto;
				this.tvNickname = tvNickname;
				this.tvDate = tvDate;
				this.tvLabel = tvLabel;
				this.tvTitle = tvTitle;
				this.tvComment = tvComment;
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
			public TextView getTvComment() {
				return tvComment;
			}
			public void setTvComment(TextView tvComment) {
				this.tvComment = tvComment;
			}
		}

	}
	
	class ListViewScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (isLoading == false) {
					if (!isEnd) {
						isLoading = true;
						progressbar.setVisibility(View.VISIBLE);
						getMessageComment();
					}
				}
			}
		}

	}
	
	class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SendMessage message=adapter.getItem(position);
			message.getParentid();
			Intent intent=new Intent();
			intent.putExtra("userid", userid);
			switch(message.getType()){
			case 1:
				intent.setClass(MessageCommentActivity.this,MyHelpDetailActivity.class);
				intent.putExtra("helpid", message.getParentid());
				startActivity(intent);
				break;
			case 2:
				intent.setClass(MessageCommentActivity.this,MyShareDetailActivity.class);
				intent.putExtra("shareid", message.getParentid());
				startActivity(intent);
				break;
			case 3:
			case 4:
				String newParentid=message.getParentid();
				if(newParentid.startsWith("help")){
					intent.setClass(MessageCommentActivity.this,HelpDetailActivity.class);
					intent.putExtra("helpid", message.getParentid());
				}else if(newParentid.startsWith("share")){
					intent.setClass(MessageCommentActivity.this,ShareDetailActivity.class);
					intent.putExtra("shareid", message.getParentid());
				}
				startActivity(intent);
				break;
			}
		}
		
	}

}
