/*
 * Comment record with the commenter's id and nickname, the parent item's id and type, text,
 * counts, flags and two display strings; only the like count and liked flag can change afterwards.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 评论，nickname/picture为被回复人的昵称和评论人头像
 */
public class SendComment {

	private String commentid, commentuserid, commentnickname, parentid, content, touserid, nickname, picture;
	private int type, commentnum, likenum;
	private Date createtime, updatetime;
	private boolean isdel, isread, isauthor, liked;

	/**
	 * Seventeen arguments in mixed order: touserid sits between the isread and isauthor flags, and
	 * nickname, picture and liked come last.
	 */
	public SendComment(String commentid, String commentuserid, String commentnickname, String parentid,
			int type, String content, int commentnum, int likenum, Date createtime,
			Date updatetime, boolean isdel, boolean isread, String touserid, boolean isauthor,
			String nickname, String picture, boolean liked) {
		this.commentid = commentid;
		this.commentuserid = commentuserid;
		this.commentnickname = commentnickname;
		this.parentid = parentid;
		this.type = type;
		this.content = content;
		this.commentnum = commentnum;
		this.likenum = likenum;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.isread = isread;
		this.touserid = touserid;
		this.isauthor = isauthor;
		this.nickname = nickname;
		this.picture = picture;
		this.liked = liked;
	}

	public String getCommentid() { return commentid; }
	public String getCommentuserid() { return commentuserid; }
	public String getCommentnickname() { return commentnickname; }
	public int getType() { return type; }
	public String getContent() { return content; }
	public int getLikenum() { return likenum; }
	public Date getUpdatetime() { return updatetime; }
	public String getNickname() { return nickname; }
	public String getPicture() { return picture; }
	public boolean isLiked() { return liked; }

	/**
	 * likenum and liked have separate setters, so a like toggle must update both to stay
	 * consistent.
	 */
	public void setLikenum(int likenum) { this.likenum = likenum; }
	public void setLiked(boolean liked) { this.liked = liked; }
}
