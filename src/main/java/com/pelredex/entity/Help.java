/*
 * Serializable record of a help request with its author id, text, image paths and counters; only
 * the comment, like and collect counts can change after construction.
 */
package com.pelredex.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 求助
 */
public class Help implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * helpuserid holds the author's user id; pictures is one string, not a list.
	 */
	private String helpid, helpuserid, title, content, pictures;
	private int commentnum, likenum, collectnum;
	private Date createtime, updatetime;
	private boolean isdel;

	/**
	 * collectnum is the last argument, after isdel, not next to the other counts.
	 */
	public Help(String helpid, String helpuserid, String title, String content, String pictures,
			int commentnum, int likenum, Date createtime, Date updatetime, boolean isdel, int collectnum) {
		this.helpid = helpid;
		this.helpuserid = helpuserid;
		this.title = title;
		this.content = content;
		this.pictures = pictures;
		this.commentnum = commentnum;
		this.likenum = likenum;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.collectnum = collectnum;
	}

	public String getHelpid() { return helpid; }
	public String getHelpuserid() { return helpuserid; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	/** 以;分隔的图片相对路径 */
	public String getPictures() { return pictures; }
	public int getCommentnum() { return commentnum; }
	public int getLikenum() { return likenum; }
	public int getCollectnum() { return collectnum; }
	public Date getCreatetime() { return createtime; }
	public Date getUpdatetime() { return updatetime; }
	public boolean getIsdel() { return isdel; }

	/**
	 * Only these three setters exist; ids, text, pictures and times stay fixed once built.
	 */
	public void setCommentnum(int commentnum) { this.commentnum = commentnum; }
	public void setLikenum(int likenum) { this.likenum = likenum; }
	public void setCollectnum(int collectnum) { this.collectnum = collectnum; }
}
