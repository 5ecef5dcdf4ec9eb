/*
 * Serializable user profile passed between screens. Identity, account and audit fields are fixed
 * at construction, while profile fields such as nickname, company, contact details, district,
 * industry and sex have setters.
 */
package com.pelredex.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户信息，经Intent传递
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * picture, signtxt and district are free strings; industry is an int id.
	 */
	private String userid, nickname, password, company, position, email, picture, loginip, signtxt, mobile, district;
	private int role, industry;
	private Date createtime, updatetime;
	private boolean isdel, sex;

	/**
	 * Seventeen arguments in this order; AuthorityUser forwards the same sequence, so a change
	 * here must be mirrored there.
	 */
	public User(String userid, String nickname, String password, String company, String position,
			String email, String picture, int role, String loginip, String signtxt,
			Date createtime, Date updatetime, boolean isdel, String mobile, boolean sex,
			String district, int industry) {
		this.userid = userid;
		this.nickname = nickname;
		this.password = password;
		this.company = company;
		this.position = position;
		this.email = email;
		this.picture = picture;
		this.role = role;
		this.loginip = loginip;
		this.signtxt = signtxt;
		this.createtime = createtime;
		this.updatetime = updatetime;
		this.isdel = isdel;
		this.mobile = mobile;
		this.sex = sex;
		this.district = district;
		this.industry = industry;
	}

	public String getUserid() { return userid; }
	public String getNickname() { return nickname; }
	public String getCompany() { return company; }
	public String getPosition() { return position; }
	public String getEmail() { return email; }
	public String getPicture() { return picture; }
	public String getSigntxt() { return signtxt; }
	public String getMobile() { return mobile; }
	/**
	 * Returned under a get- name; AuthorityUser adds an is- alias.
	 */
	public boolean getSex() { return sex; }
	public String getDistrict() { return district; }
	public int getIndustry() { return industry; }

	/**
	 * Setters change only this in-memory copy; nothing here saves them.
	 */
	public void setNickname(String nickname) { this.nickname = nickname; }
	public void setCompany(String company) { this.company = company; }
	public void setPosition(String position) { this.position = position; }
	public void setEmail(String email) { this.email = email; }
	public void setSigntxt(String signtxt) { this.signtxt = signtxt; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public void setDistrict(String district) { this.district = district; }
	public void setIndustry(int industry) { this.industry = industry; }
	public void setSex(boolean sex) { this.sex = sex; }
}
