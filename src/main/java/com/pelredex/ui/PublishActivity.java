/*
 * Composes and publishes a post as either a help request or a share. The post has a title, text
 * and up to MAX_PIC_NUM pictures picked from local files. Picking and previewing pictures
 * round-trips through SelectPictureActivity and ImageBrowserActivity, whose returned lists replace
 * selectedPicture and refresh GridAdapter. Publishing first validates the inputs on the UI thread.
 * It then uploads on a worker thread and posts the outcome to publishHandler, which opens the
 * detail screen and finishes on success, or shows a toast and stays open on failure.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.net.HttpUtils;
import com.pelredex.utils.CompareUtil;
import com.pelredex.utils.Config;
import com.pelredex.utils.DensityUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.fireking.app.imagelib.widget.ImageBrowserActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra key read in onCreate to decide which radio button starts checked; its expected
	 * values are TYPE_HELP or TYPE_SHARE, with TYPE_HELP used when the extra is absent.
	 */
	public static final String PUBLISHTYPE = "type";
	/**
	 * Extra key under which the current selectedPicture list is handed to SelectPictureActivity,
	 * so the picker starts from what is already chosen.
	 */
	public static final String EXTRA_HASSELPIC = "hasselectedpic";
	public static final int TYPE_HELP = 0;
	public static final int TYPE_SHARE = 1;
	public static final int MAX_PIC_NUM = 6;
	/**
	 * These codes serve twice: as Message.what values for publishHandler, and for the two success
	 * codes also as the result code passed to setResult before this activity finishes.
	 */
	public static final int PUBISH_HELP_OK=1;
	public static final int PUBISH_CANCEL=2;
	public static final int PUBISH_SHARE_OK=3;
	private GridView gridview;
	private GridAdapter adapter;
	/**
	 * Request codes that onActivityResult uses to tell which extra key holds the returned picture
	 * list.
	 */
	private static final int REQUEST_SELPIC = 1;
	private static final int REQUEST_SHOWPIC = 18;
	/**
	 * Created only after validation passes, so it stays null until the first publish attempt;
	 * publishHandler dismisses it on every message.
	 */
	private ProgressDialog pd=null;
	private TextView tvPublish; 
	private TextView tvCancel; 
	private EditText etTitle;  
	private EditText etContent;
	private RadioButton rbHelp;
	private RadioButton rbShare;
	private String userid=null;
	/**
	 * Written on the UI thread just before the upload thread starts, and read by that thread, so
	 * they hold the trimmed values that passed validation.
	 */
	private String title="";
	private String content="";
	private int type=TYPE_HELP;
	/**
	 * Holds the local file paths that are uploaded and handed to the picker and browser;
	 * onActivityResult replaces the whole list, while GridAdapter keeps its own copy.
	 */
	private ArrayList<String> selectedPicture=new ArrayList<String>();
	/**
	 * Created during construction on the main thread, so its messages are handled there; this lets
	 * the worker threads touch the dialog, toasts and activity results safely.
	 */
	Handler publishHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(pd!=null){
				pd.dismiss();
			}
			Intent intent = new Intent();
			switch(msg.what){
			case PUBISH_HELP_OK:
				// The worker puts the server's "contentid" string in msg.obj, and it is forwarded
				// to the detail screen as "helpid".
				String helpid = (String)msg.obj;
				intent.setClass(PublishActivity.this,MyHelpDetailActivity.class);
				intent.putExtra("helpid", helpid);
				intent.putExtra("userid", userid);
				Toast.makeText(PublishActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				// The detail screen is started before finish, so the user lands on the new post,
				// and the caller receives PUBISH_HELP_OK as the result code.
				PublishActivity.this.startActivity(intent);	
				PublishActivity.this.setResult(PUBISH_HELP_OK);
				PublishActivity.this.finish();
				break;
			case PUBISH_SHARE_OK:
				String shareid = (String)msg.obj;
				intent.setClass(PublishActivity.this,MyShareDetailActivity.class);
				intent.putExtra("shareid", shareid);
				intent.putExtra("userid", userid);
				Toast.makeText(PublishActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				PublishActivity.this.startActivity(intent);	
				PublishActivity.this.setResult(PUBISH_SHARE_OK);
				PublishActivity.this.finish();
				break;			
			// Only a toast here: the activity stays open with its title, text and pictures intact
			// so the user can publish again.
			case PUBISH_CANCEL:			
				Toast.makeText(PublishActivity.this, "发布失败",
						Toast.LENGTH_SHORT).show();
				break;		
			}
			super.handleMessage(msg);			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		findViewById(R.id.publish_ll_insertPic).setOnClickListener(this);

		// The image loader is a process-wide singleton configured here before the grid first asks
		// it for thumbnails. Its disk cache holds at most 100 MB and 300 files, and LIFO order
		// loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024)
				.diskCacheFileCount(300)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		gridview = (GridView) findViewById(R.id.noScrollgridview);
		tvPublish = (TextView) findViewById(R.id.publish_tv_title_left); 
		tvCancel = (TextView) findViewById(R.id.publish_tv_title_right); 
		etTitle = (EditText) findViewById(R.id.publish_et_title); 
		etContent = (EditText) findViewById(R.id.publish_et_content); 
		rbHelp = (RadioButton) findViewById(R.id.publish_rb_help); 
		rbShare = (RadioButton) findViewById(R.id.publish_rb_share); 
		// May be null when the caller omits the extra; it is passed unchanged to the server and to
		// the detail screen.
		userid = this.getIntent().getStringExtra("userid");
		type = this.getIntent().getIntExtra(PUBLISHTYPE, TYPE_HELP);
		// A type value other than the two constants leaves both radio buttons unchecked, and then
		// the publish click calls neither save method.
		switch(type){
		case TYPE_HELP:
			rbHelp.setChecked(true);
			break;
		case TYPE_SHARE:
			rbShare.setChecked(true);
			break;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Must come after gridview is looked up, because the GridAdapter constructor sets the
		// grid's column width, column count and layout params.
		adapter = new GridAdapter(this, screenWidth);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new GridViewItemClickListener());
		tvPublish.setOnClickListener(this);
		tvCancel.setOnClickListener(this);		
	}
	
	private void saveError(){
		Message msg = new Message();
		msg.what = PUBISH_CANCEL;
		publishHandler.sendMessage(msg);		
	}
	/**
	 * Validates the inputs, shows the progress dialog and uploads on a background thread; every
	 * outcome of the thread reaches publishHandler as a single message.
	 */
	private void saveHelp(){
		title = this.etTitle.getText().toString().trim();
		if(title.isEmpty()){
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		content = this.etContent.getText().toString().trim();
		// A post needs text or at least one picture; a title alone is rejected before any dialog
		// or thread is created.
		if(content.isEmpty()&&selectedPicture.isEmpty()){
			Toast.makeText(this, "请输入内容或者插入图片", Toast.LENGTH_SHORT).show();
			return;
		}
		pd = ProgressDialog.show(this, getResources().getString(R.string.publishing),
				getResources().getString(R.string.publishing_to_server));
		new Thread() {
			public void run() {
				try {
					// A blocking network call, which is why it runs off the main thread. A reply
					// with "result" equal to 1 counts as success and must carry "contentid".
					// Non-JSON input or missing keys raise JSONException and are reported as a
					// failure.
					String json=HttpUtils.saveHelp(Config.url+"/help/saveHelp",userid,title,content,selectedPicture);
					JSONObject obj = new JSONObject(json);
					if (obj.getInt("result")==1) {
						String helpid=obj.getString("contentid");
						Message msg = new Message();
						msg.what = PUBISH_HELP_OK;
						msg.obj = helpid;
						publishHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = PUBISH_CANCEL;
						publishHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A parse or I/O failure sends the same PUBISH_CANCEL message as a server
					// refusal, so the dialog is always dismissed.
					saveError();
					e.printStackTrace();
				} catch (IOException e) {
					saveError();
					e.printStackTrace();
				}
				super.run();
			}
		}.start();		
	}
	/**
	 * Follows the same validation and threading steps as saveHelp, but posts to the share endpoint
	 * and reports success with PUBISH_SHARE_OK.
	 */
	private void saveShare(){
		title = this.etTitle.getText().toString().trim();
		if(title.isEmpty()){
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		content = this.etContent.getText().toString().trim();
		if(content.isEmpty()&&selectedPicture.isEmpty()){
			Toast.makeText(this, "请输入内容或者插入图片", Toast.LENGTH_SHORT).show();
			return;
		}

		pd = ProgressDialog.show(this, getResources().getString(R.string.publishing),
				getResources().getString(R.string.publishing_to_server));
		new Thread() {
			public void run() {
				try {
					String json=HttpUtils.saveShare(Config.url+"/share/saveShare",userid,title,content,selectedPicture);
					JSONObject obj = new JSONObject(json);
					if (obj.getInt("result")==1) {
						Message msg = new Message();
						String shareid = obj.getString("contentid");
						msg.what = PUBISH_SHARE_OK;
						msg.obj = shareid;
						publishHandler.sendMessage(msg);						
					} else {
						Message msg = new Message();
						msg.what = PUBISH_CANCEL;
						publishHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					saveError();
					e.printStackTrace();
				} catch (IOException e) {
					saveError();
					e.printStackTrace();
				}
				super.run();
			}
		}.start();		
	}
		

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The left title view only finishes the activity, so no result is set and nothing is
		// uploaded.
		case R.id.publish_tv_title_left://取消
			finish();
			break;
		case R.id.publish_tv_title_right://发布
			// The two checks are independent ifs, so whichever radio button is checked picks the
			// endpoint.
			if(rbHelp.isChecked()){
				saveHelp();
			}
			if(rbShare.isChecked()){
				saveShare();
			}
			break;
		case R.id.publish_ll_insertPic:
			Intent intent = new Intent(PublishActivity.this,
					SelectPictureActivity.class);
			// Sends the current list so the picker can pre-select it; its reply arrives in
			// onActivityResult under REQUEST_SELPIC.
			intent.putExtra(EXTRA_HASSELPIC, selectedPicture);
			startActivityForResult(intent,REQUEST_SELPIC);			
			break;
		}
		
	}
	
	/**
	 * Shows one thumbnail per selected path plus a trailing "add picture" tile. It also sizes the
	 * enclosing grid to fit whole 80dp columns across the screen.
	 */
	class GridAdapter extends BaseAdapter {
		ViewGroup.LayoutParams params = null;
		List<String> list = new ArrayList<String>();
		private Context context = null;
		private int ScreenWidth = 0;
		
		public GridAdapter(Context context,int screenwidth) {
			this.context = context;
			this.ScreenWidth = screenwidth;
			int itemWidth = DensityUtil.dip2px(getContext(),80);
			params = new AbsListView.LayoutParams(
					DensityUtil.dip2px(getContext(),80),
					DensityUtil.dip2px(getContext(),80));
			// Whole columns that fit on the screen. For example, with a screen width of 1080 px
			// and an item width of 240 px, num is 4 and the grid becomes (int)(4 * 240 * 1.0625) =
			// 1020 px wide.
			int num = this.ScreenWidth/itemWidth;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(num*itemWidth*1.0625), LinearLayout.LayoutParams.WRAP_CONTENT);
			gridview.setColumnWidth(itemWidth); // 设置列表项宽
			gridview.setNumColumns(num); // 设置列数量

			gridview.setLayoutParams(lp);
		}
		/**
		 * Appends without checking for duplicates or for the MAX_PIC_NUM limit.
		 */
		public void addData(List<String> data){
			list.addAll(data);
			notifyDataSetChanged();			
		}
		public void setData(List<String> data){
			// Replaces the contents and redraws only when CompareUtil.compare returns false, so an
			// unchanged selection causes no refresh.
			if(!CompareUtil.compare(list, data)){
				list.clear();
				list.addAll(data);
				notifyDataSetChanged();
				
			}
		}
		public void clear(){
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The extra slot is the add tile. For example, two pictures give a count of 3, with
			// positions 0 and 1 showing thumbnails and position 2 showing the add icon.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private Context getContext() {
			return context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is built on every call, so each call sets the fixed 80dp size again.
			View view = new ImageView(getContext());
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(params);
			// Positions at MAX_PIC_NUM or above get an empty ImageView, so with six pictures the
			// seventh slot shows no add icon.
			if(position<MAX_PIC_NUM){
				if (position < getCount() - 1) {
					Log.i("iep","position="+position+" file:"+list.get(position)+" count="+getCount());
					ImageLoader.getInstance().displayImage("file://"+list.get(position),(ImageView) view);
				} else {
					Log.i("iep","position="+position+" listsize="+list.size()+" count="+getCount());
					//最后一张
					((ImageView) view).setImageBitmap(BitmapFactory
							.decodeResource(getContext().getResources(),
									R.drawable.icon_addpic_unfocused));
				}
			}
			return view;
		}
	}	
	class GridViewItemClickListener implements AdapterView.OnItemClickListener {
		

		@Override
		public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			// The last position is always the add tile (see getCount), so clicking it opens the
			// picker and any other position previews that picture.
			if (position == adapter.getCount()-1) {
				// 插入图片
				Intent intent = new Intent(PublishActivity.this,
						SelectPictureActivity.class);
				 intent.putExtra(EXTRA_HASSELPIC, selectedPicture);
                startActivityForResult(intent, REQUEST_SELPIC);

			} else {
				Intent intent = new Intent(PublishActivity.this,
						ImageBrowserActivity.class);
				// The browser gets the activity's list and starting index, with deletion enabled;
				// its edited list comes back as "M_LIST" under REQUEST_SHOWPIC.
				intent.putExtra("images", selectedPicture);
				intent.putExtra("position", position);
				intent.putExtra("isdel", true);
				startActivityForResult(intent, REQUEST_SHOWPIC);
			}
		
		}
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK, such as a cancelled picker or browser, leave
		// selectedPicture and the grid unchanged.
		switch (requestCode) {
		case REQUEST_SELPIC:
			if(resultCode==RESULT_OK){
				@SuppressWarnings("unchecked")
				ArrayList<String> imgList = (ArrayList<String>) data
				.getSerializableExtra("intent_selected_picture");
				// The returned list replaces the field outright, so later uploads and picker
				// launches use it; setData copies it into the adapter.
				selectedPicture=imgList;		
				adapter.setData(selectedPicture);
			}
			
			break;
		case REQUEST_SHOWPIC:
			if(resultCode==RESULT_OK){
				@SuppressWarnings("unchecked")
				ArrayList<String> imgList = (ArrayList<String>) data
				.getSerializableExtra("M_LIST");
				selectedPicture=imgList;		
				adapter.setData(selectedPicture);
			}
			
			break;	
			default:
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
