/*
 * Read-only message record between two users with a type, a parent id and read and delete flags;
 * only id, sender, type, parent id and update time have getters.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 消息（不是android.os.Message）
 */
public class Message {

	private int id, type;
	private String userid, touserid, parentid, commentid;
	private boolean isread, isdel;
	private Date createtime, updatetime;

	/**
	 * Arguments come in the order id, userid, touserid, type, parentid, isread, the two times,
	 * isdel, commentid.
	 */
	public Message(int id, String userid, String touserid, int type, String parentid, boolean isread,
			Date createtime, Date updatetime, boolean isdel, String commentid) {
		this.id = id;
		this.userid = userid;
		this.touserid = touserid;
		this.type = type;
		this.parentid = parentid;
		this.isread = isread;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.commentid = commentid;
	}

	public int getId() { return id; }
	public String getUserid() { return userid; }
	public int getType() { return type; }
	public String getParentid() { return parentid; }
	public Date getUpdatetime() { return updatetime; }
}
