/*
 * Plain data holder for one row of user_login_info, the table named by @TableName. Its eight
 * fields carry that table's column names exactly, underscores included. Every field is a String to
 * match the text columns created in DatabaseHelper. Getters and setters only read or write the
 * field with no checks, so null stays null.
 */
package com.velroto.moa.util.db.bean;

import com.velroto.moa.util.db.TableName;

/**
 * <b>功能：</b>登录用户信息 <br>
 */
@TableName(name = "user_login_info")
public class UserLoginInfo {

	// 登录名
	private String user_code;
	// 推送别名
	private String alias;
	// 上级部门名称
	private String parent_deptname;
	// 部门名称
	private String personnel_deptname;
	// 人员ID
	private String personnel_id;
	// 性别
	private String personnel_sex;
	// 职位名称
	private String personnel_postname;
	// 是否超级用户 1是
	private String superuser;

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getParent_deptname() {
		return parent_deptname;
	}

	public void setParent_deptname(String parent_deptname) {
		this.parent_deptname = parent_deptname;
	}

	public String getPersonnel_deptname() {
		return personnel_deptname;
	}

	public void setPersonnel_deptname(String personnel_deptname) {
		this.personnel_deptname = personnel_deptname;
	}

	/**
	 * This is a String because user_login_info stores personnel_id as text, while the contact
	 * tables declare it integer.
	 */
	public String getPersonnel_id() {
		return personnel_id;
	}

	public void setPersonnel_id(String personnel_id) {
		this.personnel_id = personnel_id;
	}

	public String getPersonnel_sex() {
		return personnel_sex;
	}

	public void setPersonnel_sex(String personnel_sex) {
		this.personnel_sex = personnel_sex;
	}

	public String getPersonnel_postname() {
		return personnel_postname;
	}

	public void setPersonnel_postname(String personnel_postname) {
		this.personnel_postname = personnel_postname;
	}

	public String getSuperuser() {
		return superuser;
	}

	public void setSuperuser(String superuser) {
		this.superuser = superuser;
	}
}
