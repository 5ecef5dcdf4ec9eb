/*
 * Share plus the author's nickname and mutable collected and liked flags for the current viewer.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 列表/详情中的分享：附带作者昵称及当前用户是否收藏、点赞
 */
public class SendShare extends Share {

	private static final long serialVersionUID = 1L;
	private String nickname;
	private boolean collected, liked;

	public SendShare(String shareid, String shareuserid, String title, String content, String pictures,
			int commentnum, int likenum, Date createtime, Date updatetime, boolean isdel, int collectnum,
			String nickname, boolean collected, boolean liked) {
		super(shareid, shareuserid, title, content, pictures, commentnum, likenum, createtime, updatetime,
				isdel, collectnum);
		this.nickname = nickname;
		this.collected = collected;
		this.liked = liked;
	}

	/**
	 * Same value as Share.getIsdel under an is- name.
	 */
	public boolean isIsdel() { return getIsdel(); }
	public String getNickname() { return nickname; }
	public boolean isCollected() { return collected; }
	public boolean isLiked() { return liked; }

	/**
	 * These flags are separate from likenum and collectnum in Share; changing a flag does not
	 * touch the counts.
	 */
	public void setCollected(boolean collected) { this.collected = collected; }
	public void setLiked(boolean liked) { this.liked = liked; }
}
