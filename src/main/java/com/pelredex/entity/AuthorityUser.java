/*
 * Another user's profile: a User plus six flags, one each for sex, district, company, position,
 * mobile and email.
 */
package com.pelredex.entity;

import java.util.Date;

/**
 * 他人的用户信息，附带各项是否公开（b_*）
 */
public class AuthorityUser extends User {

	private static final long serialVersionUID = 1L;
	/**
	 * The six b_ flags are set only by the constructor and have getters but no setters.
	 */
	private boolean b_sex, b_district, b_company, b_position, b_mobile, b_email;

	public AuthorityUser(String userid, String nickname, String password, String company, String position,
			String email, String picture, int role, String loginip, String signtxt,
			Date createtime, Date updatetime, boolean isdel, String mobile, boolean sex,
			String district, int industry, boolean b_sex, boolean b_district, boolean b_company,
			boolean b_position, boolean b_mobile, boolean b_email) {
		// The shared arguments must follow User's constructor order, with mobile, sex, district
		// and industry after isdel.
		super(userid, nickname, password, company, position, email, picture, role, loginip, signtxt,
				createtime, updatetime, isdel, mobile, sex, district, industry);
		this.b_sex = b_sex;
		this.b_district = b_district;
		this.b_company = b_company;
		this.b_position = b_position;
		this.b_mobile = b_mobile;
		this.b_email = b_email;
	}

	/**
	 * Same value as getSex, exposed under an is- name.
	 */
	public boolean isSex() { return getSex(); }
	public boolean isB_sex() { return b_sex; }
	public boolean isB_district() { return b_district; }
	public boolean isB_company() { return b_company; }
	public boolean isB_position() { return b_position; }
	public boolean isB_mobile() { return b_mobile; }
	public boolean isB_email() { return b_email; }
}
