package com.pelredex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredex.entity.Message;
import com.pelredex.service.MessageService;

import java.util.List;

public class MessageFragment extends Fragment implements View.OnClickListener {
	
	public static final String EXTRA_LKIECOUNT="likecount";
	public static final String EXTRA_COMMENTCOUNT="commentcount";
	
	private OnMenuViewBackListener mListener;
	private String userid="";
	private int likeCount=0;
	private int commentCount=0;
	private TextView tvLikeCount=null;
	private TextView tvCommentCount=null;
	private List<Message> listLike=null;
	private List<Message> listComment=null;
	
	@Override
	public void onAttach(Activity activity) {
		mListener=(OnMenuViewBackListener) activity;
		userid=((MenuContentActivity)activity).getUserid();
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_message, container, false);
		tvLikeCount=(TextView)view.findViewById(R.id.message_tv_likenum);
		tvCommentCount=(TextView)view.findViewById(R.id.message_tv_commentnum);
		if(likeCount>0){
			tvLikeCount.setText(likeCount+"");
			tvLikeCount.setVisibility(View.VISIBLE);
		}
		if(commentCount>0){
			tvCommentCount.setText(commentCount+"");
			tvCommentCount.setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.message_rl_like).setOnClickListener(this);
		view.findViewById(R.id.message_rl_comment).setOnClickListener(this);
		view.findViewById(R.id.message_Item_Left).setOnClickListener(this);
		return view;
	}
	
	public void setCount(int likenum,int commentnum,List<Message> listlike,List<Message> listcomment){
		likeCount=likenum;
		commentCount=commentnum;
		listLike=listlike;
		listComment=listcomment;
		if(likeCount>0&&tvLikeCount!=null){
			tvLikeCount.setText(likeCount+"");
			tvLikeCount.setVisibility(View.VISIBLE);
		}
		if(commentCount>0&&tvCommentCount!=null){
			tvCommentCount.setText(commentCount+"");
			tvCommentCount.setVisibility(View.VISIBLE);
		}
	}
	
	private void readMessage(String ids){
		MessageService.readMessage(userid, ids,
				new MessageService.ReadMessageSuccessCallback() {
					@Override
					public void onSuccess() {
						Log.i("iep", "readMessage success");
						getMessage();
					}
				}, new MessageService.MessageFailCallback() {
					@Override
					public void onFail(String msg) {
						Log.i("iep",msg);
					}
				});
	}
	
	private void getMessage(){
		MessageService.getMessage(userid, 
				new MessageService.GetMessageSuccessCallback() {
					@Override
					public void onSuccess(int likecount,List<Message> likelist,int commentcount, List<Message> commentlist) {
						likeCount=likecount;
						commentCount=commentcount;
						listLike=likelist;
						listComment=commentlist;
						if(likeCount>0){
							tvLikeCount.setText(likeCount+"");
							tvLikeCount.setVisibility(View.VISIBLE);
						}else{
							tvLikeCount.setVisibility(View.GONE);
						}
						if(commentCount>0){
							tvCommentCount.setText(commentCount+"");
							tvCommentCount.setVisibility(View.VISIBLE);
						}else{
							tvCommentCount.setVisibility(View.GONE);
						}
					}
				}, 
				new MessageService.MessageFailCallback() {
					@Override
					public void onFail(String msg) {
						Log.i("iep", msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.message_Item_Left:
			mListener.onMenuItemClick();
			break;
		case R.id.message_rl_like:
			if(listLike!=null&&listLike.size()>0){
				String ids="["+listLike.get(0).getId();
				for(int i=1;i<listLike.size();i++){
					ids+=","+listLike.get(i).getId();
				}
				ids+="]";
				readMessage(ids);
			}
			intent.setClass(getActivity(), MessageLikeActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		case R.id.message_rl_comment:
			if(listComment!=null&&listComment.size()>0){
				String ids="["+listComment.get(0).getId();
				for(int i=1;i<listComment.size();i++){
					ids+=","+listComment.get(i).getId();
				}
				ids+="]";
				readMessage(ids);
			}
			intent.setClass(getActivity(), MessageCommentActivity.class);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;
		}
	}
	
}
