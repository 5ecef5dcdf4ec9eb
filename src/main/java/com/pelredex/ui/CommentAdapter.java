/*
 * Feeds a ListView with one flat list that mixes label rows and comment rows, grouped as an author
 * block, a hot block and a latest block, each headed by its own label. The add methods are called
 * once per block as the fragment's fetches return. Each one works out where to insert from the row
 * counts of the blocks already placed, and clear resets those counts so a refresh starts from an
 * empty list. Each row object builds its own view, and labels stay disabled so that only comment
 * rows take clicks. A comment row's like button updates every row sharing that comment id, then
 * redraws.
 */
package com.pelredex.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelredex.entity.SendComment;
import com.pelredex.service.LikeService;
import com.pelredex.service.MyImageLoader;
import com.pelredex.utils.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论列表 ListViewAdapter
 */
class CommentAdapter extends BaseAdapter {
    private List<CommentItem> data = new ArrayList<CommentItem>();
    private Context context = null;
    private MyImageLoader imageLoader = null;
    /**
     * Row counts of the author and hot blocks, -1 while a block has no label. The add methods use
     * them to work out where the next block starts; each block takes its count plus one row for the
     * label, so an empty block still takes its label's row.
     */
    private int authorNum = -1;
    private int hotNum = -1;
    /**
     * Viewer's id, sent to the profile screen and with the like request; the value "iepguest"
     * makes the like button ask the host to log in instead. Replaced through setUserid.
     */
    private String userid = "";
    private String parentid = "";
    /**
     * Reference time for the relative dates on comment rows. It is taken once when the adapter is
     * built, so the ages shown do not advance while the adapter lives.
     */
    private Date currentDate = new Date();
    /**
     * Host callback; this class only calls onLogin, when a guest taps a like button.
     */
    private CommentShowFragment.onAddCommentListener mListener = null;

    public CommentAdapter(Context context,String userid, String parentid,CommentShowFragment.onAddCommentListener mListener) {
        this.context = context;
        this.userid = userid;
        this.parentid = parentid;
        this.imageLoader = new MyImageLoader(context);
        this.mListener=mListener;
    }

    public void setUserid(String userid) {
        // The click handlers read userid when tapped, not when bound, so a change here applies to
        // rows already on screen.
        this.userid = userid;
    }

    //补充评论信息
    //将获取到的作者的所有信息放入，显示在最上面
    public void addAutorList(List<SendComment> list) {
        Log.i("iep", "addAuthor" + list.size());
        // The author block always goes to the top, with its label at 0 and its rows at 1..n, and
        // it pushes down any hot or latest rows already present. An empty list still adds a label
        // with count 0 and sets authorNum to 0.
        data.add(0, new CommentLabel(1, list.size()));
        for (int i = 0; i < list.size(); i++) {
            data.add(i + 1, new CommentListItem(list.get(i)));
        }
        authorNum = list.size();
        notifyDataSetChanged();
    }

    //将获取到的热点评论放入
    public void addHotList(List<SendComment> list) {
        //初始时将热点评论的位置放在最后一个即可
        int n = 0;
        // Hot rows start right after the hot label. Example: with 2 author rows, n becomes 3 for
        // the author block plus 1 for the label, so the rows go to 4, 5 and on. The appended label
        // sits at 3 only when the author block is all the list holds at this point.
        if (authorNum >= 0) {
            n = n + authorNum + 1;
        }
        data.add(new CommentLabel(2, list.size()));
        n = n + 1;
        for (int i = 0; i < list.size(); i++) {
            data.add(n + i, new CommentListItem(list.get(i)));
        }
        hotNum = list.size();
        notifyDataSetChanged();
    }

    //将获取到的所有用户评论放入
    public void addComments(List<SendComment> list) {
        // The offset skips the author and hot blocks, each only if its label was added. Example: 2
        // author rows and 3 hot rows give 3 + 4 = 7, so the label sits at 7 and comments fill 8
        // onward. An empty page gets the type 4 label, which hides the count, instead of the type
        // 3 label.
        int n = 0;
        //1.作者补充信息
        if (authorNum >= 0) {
            n += authorNum + 1;
        }
        //2.热点评论
        if (hotNum >= 0) {
            n = n + 1 + hotNum;
        }
        //3.最新评论
        if (list.size() == 0)
            data.add(new CommentLabel(4, list.size()));
        else
            data.add(new CommentLabel(3, list.size()));
        // Steps past the label just appended, so the first comment lands directly after it.
        n = n + 1;
        for (int i = 0; i < list.size(); i++) {
            data.add(n + i, new CommentListItem(list.get(i)));
        }
        notifyDataSetChanged();
    }

    //提供接口给评论show界面,当他刷新重新获取数据时，需要删除之间的数据
    public void clear() {
        // The counts go back to -1 so the next add calls compute offsets as if no block exists.
        // There is no notifyDataSetChanged here; the screen updates when the next add method calls
        // it.
        data.clear();
        authorNum = -1;
        hotNum = -1;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CommentItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so a row's id shifts whenever a block is inserted above it.
        return position;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean isEnabled(int position) {
        // Labels report false, so the ListView delivers no item clicks for them. The fragment's
        // click handler relies on this when it reads the row's comment.
        return getItem(position).isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Delegates to the row object. The recycled convertView is passed along, but both row
        // types here inflate a new view on every call.
        return data.get(position).getView(position, getContext(), convertView);
    }

    //列表中的一行：标签或评论
    public interface CommentItem {
        View getView(int position, Context context, View convertView);

        boolean isClickable();

        /**
         * Returns null for label rows; the like handler uses this to skip them.
         */
        SendComment getContent();

        int getLayout();
    }

    /**
     * Row for one SendComment. It is clickable, so taps reach the fragment's reply handler.
     */
    public class CommentListItem implements CommentItem {
        public CommentListItem(SendComment comment) {
            this.comment = comment;
        }

        private SendComment comment;

        @Override
        public int getLayout() {
            return R.layout.cell_comment;
        }

        @Override
        public boolean isClickable() {
            return true;
        }

        @Override
        public View getView(final int position, final Context context, View convertView) {
            View view = LayoutInflater.from(getContext()).inflate(getLayout(), null);
            // Wraps the six child views of the freshly inflated row in a ListCell tag, which is
            // read straight back below.
            view.setTag(new ListCell((TextView) view.findViewById(R.id.cellComment_tv_nickname), (TextView) view.findViewById(R.id.cellComment_tv_date), (TextView) view.findViewById(R.id.cellComment_tv_likeCount), (TextView) view.findViewById(R.id.cellComment_tv_content), (ImageView) view.findViewById(R.id.cellComment_iv_likeIcon), (ImageView) view.findViewById(R.id.cellComment_user_photo)));
            ListCell lc = (ListCell) view.getTag();
            // Reads the comment through the adapter at this position, which is this item while the
            // list is unchanged.
            final SendComment comment = getItem(position).getContent();
            if (comment == null) return null;
            //2.昵称
            String nickName = comment.getCommentnickname();
            // Falls back to the commenter id when the nickname is null, blank or the literal text
            // "null".
            if (nickName == null || nickName.equals("null") || nickName.trim().isEmpty())
                nickName = comment.getCommentuserid();
            lc.getTv_nickName().setText(nickName);
            //3.回复时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            String date = "";
            Date comment_date = comment.getUpdatetime();
            // Age in whole seconds against currentDate. Under 60 gives the just-now text and under
            // 3600 gives minutes (150 s gives 2). Under 86400 gives hours (7200 s gives 2), or one
            // day if the day of month differs. Under 259200 gives n/86400 days (200000 s gives 2),
            // and anything older shows yyyy-MM-dd. A negative age also reads as just now, since
            // n/60 stays below 1.
            long n = (currentDate.getTime() - comment_date.getTime()) / 1000;
            if (n < 3600) {
                if (n / 60 < 1) {
                    date = "刚刚";
                } else {
                    date = n / 60 + "分钟前";
                }
            } else if (n < 86400) {
                // Crossing midnight within 24 hours shows one day rather than hours; getDate
                // compares day of month in the device's time zone.
                if (currentDate.getDate() != comment_date.getDate()) {
                    date = 1 + "天前";
                } else {
                    date = n / 3600 + "小时前";
                }

            } else if (n < 259200) {
                date = n / 3600 / 24 + "天前";
            } else {
                date = df.format(comment.getUpdatetime());
            }
            lc.getTv_date().setText(date);
            //5.被赞数
            TextView like=lc.getTv_LikeCount();
            int likeNum = comment.getLikenum();
            like.setText("" + likeNum);
            // The icon and count show the comment's stored state; the like handler below changes
            // that state and then redraws.
            if(comment.isLiked())
            {
                lc.getIv_likeIcon().setImageResource(R.drawable.thumblike);
            }
            else{
                lc.getIv_likeIcon().setImageResource(R.drawable.thumb);
            }
            //6.评论
            String content = comment.getContent();
            int type = comment.getType();
            // Type 3 comments are replies, so their text gets a prefix naming the replied-to
            // user's nickname.
            if (type == 3) {
                content = "回复" + comment.getNickname() + ":" + content;
            }
            lc.getTv_content().setText(content);
            //7.用户头像
            imageLoader.disPlayRoundImage(Config.url + comment.getPicture(), lc.getIvPhoto());
            //用户点击监听
            final String commentUserid = comment.getCommentuserid();
            // The position is frozen at bind time; when tapped, the like handler looks up the
            // comment again at this position.
            final int dataposition=position;
            lc.getIvPhoto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the commenter's profile, passing the viewer as userid and the
                    // commenter as friendid.
                    Intent intent = new Intent(getContext(), MyAttentionDetailActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("friendid", commentUserid);
                    getContext().startActivity(intent);
                }
            });
            //点赞事件
            lc.getIv_likeIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(userid.equals("iepguest")){
                        mListener.onLogin();
                        return;
                    }
                    final SendComment comment=getItem(dataposition).getContent();
                    // Sends the like toggle with type 3. On success, the new state is chosen from
                    // the clicked comment's liked flag as it was before the loops run.
                    LikeService.updateLike(userid, comment.getCommentid(), 3, new LikeService.UpdateLikeSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            if(comment.isLiked())
                            {
                                // Every row with the same comment id is flipped and its count
                                // changed by one, so a comment that appears in more than one block
                                // stays in step. Label rows have null content and are skipped.
                                for(int i=0;i<getCount();i++)
                                {
                                    SendComment sendcomment = data.get(i).getContent();
                                    if(sendcomment == null){
                                        continue;
                                    }
                                    if(sendcomment.getCommentid().equals(comment.getCommentid())) {
                                        sendcomment.setLiked(false);
                                        sendcomment.setLikenum(sendcomment.getLikenum()-1);
                                    }
                                }
                            }
                            else
                            {
                                for(int i=0;i<getCount();i++)
                                {
                                    SendComment sendcomment = data.get(i).getContent();
                                    if(sendcomment == null){
                                        continue;
                                    }
                                    if( sendcomment.getCommentid().equals(comment.getCommentid())) {
                                        sendcomment.setLiked(true);
                                        sendcomment.setLikenum(sendcomment.getLikenum() + 1);
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }, new LikeService.UpdateLikeFailCallbcak() {
                        @Override
                        public void onFail(String msg) {
                            // Failure only shows the service's message; the rows are left
                            // unchanged.
                            Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
            return view;
        }

        @Override
        public SendComment getContent() {
            return comment;
        }
    }

    //整个的label
    public class CommentLabel implements CommentItem {
        /**
         * Label row for one block. Type 1 is author, 2 hot, 3 latest and 4 none; commentnum is the
         * block's row count shown beside the title.
         */
        public CommentLabel(int type, int comments_num) {
            this.type = type;
            this.commentnum = comments_num;
        }

        private int type = 0;
        private int commentnum = 0;
        @Override
        public int getLayout()
        {
            return R.layout.cell_comment_label;
        }
        @Override
        public boolean isClickable() {
            return false;
        }
        @Override
        public View getView(int position, Context context, View convertView) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_comment_label, null);
            TextView commentLabel = (TextView) view.findViewById(R.id.commentLabel_tv_commentTxt);
            TextView commentCount = (TextView) view.findViewById(R.id.commentLabel_tv_commentCount_txt);
            String t = "";
            // Type 4 also hides the count view. Any other type number leaves the title empty but
            // still shows the count.
            switch (type) {
                case 2:
                    t = "热门评论";
                    break;
                case 3:
                    t = "最新评论";
                    break;
                case 4:
                    t = "暂无评论";
                    commentCount.setVisibility(View.GONE);
                    break;
                case 1:
                    t = "作者补充";
                    break;
            }
            commentLabel.setText(t);
            commentCount.setText(commentnum+"");
            return view;
        }

        @Override
        public SendComment getContent() {
            return null;
        }
    }

    /**
     * Holds the six child views of a comment row and is stored as the row view's tag.
     */
    private static class ListCell {

        private TextView tv_nickName;
        private TextView tv_date;
        private TextView tv_likeCount;
        private TextView tv_content;
        private ImageView iv_likeIcon;
        private ImageView ivPhoto;



        public ListCell(TextView tv_nickName, TextView tv_date, TextView tv_likeCount, TextView tv_content, ImageView iv_likeIcon, ImageView ivPhoto) {
            this.tv_nickName = tv_nickName;
            this.tv_date = tv_date;
            this.tv_likeCount = tv_likeCount;
            this.tv_content = tv_content;
            this.iv_likeIcon = iv_likeIcon;
            this.ivPhoto = ivPhoto;
        }

        public TextView getTv_nickName() {
            return tv_nickName;
        }

        public void setTv_nickName(TextView tv_nickName) {
            this.tv_nickName = tv_nickName;
        }

        public TextView getTv_date() {
            return tv_date;
        }

        public void setTv_date(TextView tv_date) {
            this.tv_date = tv_date;
        }

        public TextView getTv_LikeCount() {
            return tv_likeCount;
        }

        public void setTv_LikeCount(TextView tv_likeCount) {
            this.tv_likeCount = tv_likeCount;
        }

        public TextView getTv_content() {
            return tv_content;
        }

        public void setTv_content(TextView tv_content) {
            this.tv_content = tv_content;
        }

        public ImageView getIv_likeIcon() {
            return iv_likeIcon;
        }

        public void setIv_likeIcon(ImageView iv_likeIcon) {
            this.iv_likeIcon = iv_likeIcon;
        }

        public ImageView getIvPhoto() {
            return ivPhoto;
        }

        public void setIvPhoto(ImageView ivPhoto) {
            this.ivPhoto = ivPhoto;
        }

    }

}
