/*
 * Message plus display data: the sender's nickname and picture, the related content's title and
 * the comment text.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 消息，附带发起人昵称、头像及内容标题、评论内容
 */
public class SendMessage extends Message {

	private String nickname, title, picture, content;

	public SendMessage(int id, String userid, String touserid, int type, String parentid, boolean isread,
			Date createtime, Date updatetime, boolean isdel, String commentid,
			String nickname, String title, String picture, String content) {
		// All ten Message fields are passed through unchanged; the four extras are read-only.
		super(id, userid, touserid, type, parentid, isread, createtime, updatetime, isdel, commentid);
		this.nickname = nickname;
		this.title = title;
		this.picture = picture;
		this.content = content;
	}

	public String getNickname() { return nickname; }
	public String getTitle() { return title; }
	public String getPicture() { return picture; }
	public String getContent() { return content; }
}
