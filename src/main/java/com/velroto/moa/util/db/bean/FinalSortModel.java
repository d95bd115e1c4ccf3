/*
 * Holds one contact record, mapped by the TableName annotation to task_final_contacts_info_new,
 * carrying a name, department, avatar paths, short numbers, a call count and a sort letter. Every
 * field has a getter and setter pair that stores and returns the value unchanged.
 */
package com.velroto.moa.util.db.bean;

import com.velroto.moa.util.db.TableName;

@TableName(name = "task_final_contacts_info_new")
public class FinalSortModel {
	/**
	 * Left null until set, as are contact_name and dept, while the string fields below start as
	 * empty strings, so a caller reading an unset name, letter or department must handle null.
	 */
	private String sortLetters; // 显示数据拼音的首字母
	private String contact_name;// 联系人姓名
	private String dept;// 部门统计
	private String picture_url = "";// 联系人头像
	private String local_url = "";// 联系人头像
	private String contact_shortnumber = "";// 联系人号码
	private String user_shortnumber = "";
	private int personnel_id = 0; // 用户ID
	/**
	 * A record whose type is never set keeps the default of 1.
	 */
	private int person_type = 1; // 用户类型（1个人、2公司）
	private int call_phone_count = 0; // 通话数量
	private String personnel_sex = "";// 联系人性别

	public int getPerson_type() {
		return person_type;
	}

	public void setPerson_type(int person_type) {
		this.person_type = person_type;
	}

	public int getCall_phone_count() {
		return call_phone_count;
	}

	public void setCall_phone_count(int call_phone_count) {
		this.call_phone_count = call_phone_count;
	}

	public int getPersonnel_id() {
		return personnel_id;
	}

	public void setPersonnel_id(int personnel_id) {
		this.personnel_id = personnel_id;
	}

	public String getPersonnel_sex() {
		return personnel_sex;
	}

	public void setPersonnel_sex(String personnel_sex) {
		this.personnel_sex = personnel_sex;
	}

	public String getUser_shortnumber() {
		return user_shortnumber;
	}

	public void setUser_shortnumber(String user_shortnumber) {
		this.user_shortnumber = user_shortnumber;
	}

	/**
	 * The name accessors read and write contact_name, so callers see a property called name while
	 * the field keeps its column-style name.
	 */
	public String getName() {
		return contact_name;
	}

	public void setName(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	/**
	 * The picture accessors read and write only picture_url; local_url has its own pair below and
	 * is not touched here.
	 */
	public String getPicture() {
		return picture_url;
	}

	public void setPicture(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getContact_shortnumber() {
		return contact_shortnumber;
	}

	public void setContact_shortnumber(String contact_shortnumber) {
		this.contact_shortnumber = contact_shortnumber;
	}

	public String getLocal_url() {
		return local_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

}
