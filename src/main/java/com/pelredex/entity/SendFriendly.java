/*
 * Follow record joined with the followed user's nickname, picture and signature; only friendid and
 * those three display fields are readable.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 关注记录，附带被关注人的昵称、头像和签名
 */
public class SendFriendly {

	private int id;
	private String userid, friendid, nickname, picture, signtxt;
	private Date createtime, updatetime;
	private boolean isdel;

	/**
	 * Record fields come first, then the three display fields in the order nickname, picture,
	 * signtxt.
	 */
	public SendFriendly(int id, String userid, String friendid, Date createtime, Date updatetime,
			boolean isdel, String nickname, String picture, String signtxt) {
		this.id = id;
		this.userid = userid;
		this.friendid = friendid;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.nickname = nickname;
		this.picture = picture;
		this.signtxt = signtxt;
	}

	public String getFriendid() { return friendid; }
	public String getNickname() { return nickname; }
	public String getPicture() { return picture; }
	public String getSigntxt() { return signtxt; }
}
