/*
 * Help plus the author's nickname and a mutable collected flag; all other fields and the counters
 * come from Help.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 列表/详情中的求助：附带作者昵称及当前用户是否收藏（没有点赞状态）
 */
public class SendHelp extends Help {

	private static final long serialVersionUID = 1L;
	private String nickname;
	private boolean collected;

	public SendHelp(String helpid, String helpuserid, String title, String content, String pictures,
			int commentnum, int likenum, Date createtime, Date updatetime, boolean isdel, int collectnum,
			String nickname, boolean collected) {
		super(helpid, helpuserid, title, content, pictures, commentnum, likenum, createtime, updatetime,
				isdel, collectnum);
		this.nickname = nickname;
		this.collected = collected;
	}

	/**
	 * Same value as Help.getIsdel under an is- name.
	 */
	public boolean isIsdel() { return getIsdel(); }
	public String getNickname() { return nickname; }
	public boolean isCollected() { return collected; }

	/**
	 * Only collected is mutable here; Help's counter setters cover the counts.
	 */
	public void setCollected(boolean collected) { this.collected = collected; }
}
