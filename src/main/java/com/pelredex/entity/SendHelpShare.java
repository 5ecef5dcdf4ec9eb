/*
 * Read-only search hit that can hold either a help or a share, keyed by contentid, with its
 * author, text, pictures, counts, times and an int type.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 搜索结果中的内容，type 1为求助，2为分享
 */
public class SendHelpShare {

	/**
	 * contentid and contentuserid stand in for helpid or shareid and their user ids, so one type
	 * covers both.
	 */
	private String contentid, contentuserid, nickname, title, content, pictures;
	private int commentnum, likenum, collectnum, type;
	private Date createtime, updatetime;
	private boolean isdel;

	/**
	 * collectnum and type come last, after isdel, not beside the other counts.
	 */
	public SendHelpShare(String contentid, String contentuserid, String nickname, String title,
			String content, String pictures, int commentnum, int likenum, Date createtime,
			Date updatetime, boolean isdel, int collectnum, int type) {
		this.contentid = contentid;
		this.contentuserid = contentuserid;
		this.nickname = nickname;
		this.title = title;
		this.content = content;
		this.pictures = pictures;
		this.commentnum = commentnum;
		this.likenum = likenum;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.collectnum = collectnum;
		this.type = type;
	}

	public String getContentid() { return contentid; }
	public String getContentuserid() { return contentuserid; }
	public String getNickname() { return nickname; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getPictures() { return pictures; }
	public int getCommentnum() { return commentnum; }
	public int getLikenum() { return likenum; }
	public int getCollectnum() { return collectnum; }
	public Date getCreatetime() { return createtime; }
	public Date getUpdatetime() { return updatetime; }
	public boolean isIsdel() { return isdel; }
	/**
	 * No range check: any int passed to the constructor is returned.
	 */
	public int getType() { return type; }
}
