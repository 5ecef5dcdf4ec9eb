/*
 * Shows the comment list for one item under parentid and turns taps on comment rows into replies.
 * onAttach reads the arguments and casts the host activity to its listener, so the host must
 * implement onAddCommentListener. onCreateView then builds the adapter and starts three
 * independent fetches, and the adapter places each result in its block. A posted reply clears the
 * list, fetches it again and then tells the host.
 */
package com.pelredex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelredex.entity.SendComment;
import com.pelredex.service.CommentService;
import com.pelredex.utils.Config;

import java.util.List;

public class CommentShowFragment extends Fragment {
    /**
     * Request code for the reply screen; onActivityResult acts only on this code.
     */
    private static final int REQUEST_COMMENT_COMMENT = 2;

    public interface onAddCommentListener {
        //回复完成后重新获取数据
        void onNewComment();
        void onLogin();
    }

    /**
     * Viewer id; the value "iepguest" marks a guest, and item clicks then ask the host to log in.
     */
    private String userid = "";
    private String parentid = "";
    private String contentuserid = "";
    private Context context = null;
    private CommentAdapter adapter = null;
    private ListView lvComments = null;
    /**
     * Page requested for the latest block; this class keeps it at 1.
     */
    private int pageIndex = 1;
    private onAddCommentListener mListener = null;

    @Override
    public void onAttach(Activity activity) {
        // The arguments must be set, as newInstance does, before the fragment attaches.
        userid = getArguments().getString("userid");
        parentid = getArguments().getString("parentid");
        contentuserid = getArguments().getString("contentuserid");
        context = activity;
        // Throws ClassCastException if the host activity does not implement onAddCommentListener.
        mListener = (onAddCommentListener) activity;
        super.onAttach(activity);
    }

    public void setUserid(String userid) {
        this.userid = userid;
        // The adapter is null until onCreateView. Before that only the fragment's copy is set, and
        // it is handed to the adapter when the adapter is created.
        if (adapter != null) {
            adapter.setUserid(userid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.comment_listview_fragment, container, false);
        lvComments = (ListView) view.findViewById(R.id.comment_listview_lv_content);
        adapter = new CommentAdapter(context, userid, parentid, mListener);
        lvComments.setAdapter(adapter);
        // Fetching starts after setAdapter so that every add call lands on the attached adapter.
        getComments();
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(userid.equals("iepguest")){
                    mListener.onLogin();
                    return;
                }
                // Only comment rows reach this handler, since labels are disabled, so the content
                // here is not null.
                SendComment comment = adapter.getItem(position).getContent();
                Intent intent = new Intent(context, AddCommentActivity.class);
                intent.putExtra(AddCommentActivity.EXTRA_PARENTID, parentid);
                // The reply goes to the commenter, with type 3 and contentuserid fixed to "0".
                // startActivityForResult on the fragment brings the result back to this fragment's
                // onActivityResult.
                intent.putExtra(AddCommentActivity.EXTRA_TOUSERID, comment.getCommentuserid());
                intent.putExtra("contentuserid", "0");
                intent.putExtra(AddCommentActivity.EXTRA_TYPE, 3);
                intent.putExtra("userid", userid);
                startActivityForResult(intent, REQUEST_COMMENT_COMMENT);
            }
        });
        return view;
    }

    public void refush() {
        // Clears the rows and block counts first, so the fetch results rebuild the list from empty
        // instead of stacking onto it.
        adapter.clear();
        getComments();
    }

    /**
     * The bundle should carry userid, parentid and contentuserid, which are read in onAttach.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new CommentShowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getComments() {
        //1.获取作者补充信息
        CommentService.getAuthorList(userid, parentid, new CommentService.GetCommentSuccessCallback() {
            @Override
            public void onScuccess(List<SendComment> list, int type) {
                if (list.size() > 0) {
                    adapter.addAutorList(list);
                }
            }
        }, new CommentService.GetCommentFailCallback() {
            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        //2.获取热点评论信息
        CommentService.getHotCommentList(userid, parentid, new CommentService.GetCommentSuccessCallback() {
            @Override
            public void onScuccess(List<SendComment> list, int count) {
                if (list.size() > 0) {
                    adapter.addHotList(list);
                }
            }
        }, new CommentService.GetCommentFailCallback() {
            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        //3.获取用户评论
        CommentService.getCommentList(userid, parentid, pageIndex, Config.LISTPAGESIZE, new CommentService.GetCommentSuccessCallback() {
            @Override
            public void onScuccess(List<SendComment> list, int count) {
                if (list.size() >= 0) {
                    adapter.addComments(list);
                }
            }
        }, new CommentService.GetCommentFailCallback() {
            @Override
            public void onFail(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes and notifies the host only when the reply was posted.
        switch (requestCode) {
            case REQUEST_COMMENT_COMMENT:
                if (resultCode == AddCommentActivity.RESULT_SUCESS) {
                    refush();
                    mListener.onNewComment();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
