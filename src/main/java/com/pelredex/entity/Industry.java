/*
 * Serializable industry node with an id, a name, a boolean type and its parent's id, all fixed at
 * construction.
 */
package com.pelredex.entity;

import java.io.Serializable;

/**
 * 行业，type为false时是分类标签
 */
public class Industry implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id, parentid;
	private String name;
	private boolean type;

	/**
	 * Argument order is id, name, type, parentid, unlike the field declarations.
	 */
	public Industry(int id, String name, boolean type, int parentid) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.parentid = parentid;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public boolean getType() { return type; }
	public int getParentid() { return parentid; }
}
