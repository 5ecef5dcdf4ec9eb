/*
 * Flat view of one collect record joined with the collected item's title, content, pictures,
 * counts and author nickname. Counts and the collected flag can be updated in place; everything
 * else is fixed at construction.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 收藏记录，附带被收藏内容及其作者昵称
 */
public class SendCollect {

	private int id, type, commentnum, likenum, collectnum;
	private String userid, contentid, contentuserid, title, content, pictures, nickname;
	private Date createtime, updatetime;
	private boolean isdel, collected;

	/**
	 * The record's own fields come first (id to isdel), then type and the collected item's fields,
	 * then the author nickname and the collected flag.
	 */
	public SendCollect(int id, String userid, String contentid, Date createtime, Date updatetime,
			boolean isdel, int type, String contentuserid, String title, String content,
			String pictures, int commentnum, int likenum, int collectnum, String nickname,
			boolean collected) {
		this.id = id;
		this.userid = userid;
		this.contentid = contentid;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.type = type;
		this.contentuserid = contentuserid;
		this.title = title;
		this.content = content;
		this.pictures = pictures;
		this.commentnum = commentnum;
		this.likenum = likenum;
		this.collectnum = collectnum;
		this.nickname = nickname;
		this.collected = collected;
	}

	public String getContentid() { return contentid; }
	public String getContentuserid() { return contentuserid; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getPictures() { return pictures; }
	public int getCommentnum() { return commentnum; }
	public int getLikenum() { return likenum; }
	public int getCollectnum() { return collectnum; }
	public Date getCreatetime() { return createtime; }
	public Date getUpdatetime() { return updatetime; }
	public boolean isIsdel() { return isdel; }
	public String getNickname() { return nickname; }

	public void setCollected(boolean collected) { this.collected = collected; }
	/**
	 * Updating counts in place changes this object only; nothing here sends them anywhere.
	 */
	public void setCollectnum(int collectnum) { this.collectnum = collectnum; }
	public void setCommentnum(int commentnum) { this.commentnum = commentnum; }
}
