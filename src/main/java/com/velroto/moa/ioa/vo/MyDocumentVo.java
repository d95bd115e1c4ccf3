/*
 * Holds one document entry as plain string fields: a return code and message, the source system,
 * process name, original applicant name and number, title, time, task id, task state and a
 * special-opinion flag. Each field is written and read through its own accessor, with no checks or
 * conversion. Equality and hashCode both depend on order_id alone, so hash-based collections treat
 * entries that share an order_id as one.
 */
package com.velroto.moa.ioa.vo;

public class MyDocumentVo {

	private String ret_code;// 返回状态码
	private String ret_msg;// 返回描述

	private String sys_name;// 来源系统
	private String apply_type_name;// 流程名称
	private String original_apply_personnel_name;// 原申请人姓名
	private String original_apply_personnel_no;// 原申请人工号
	private String content;// 标题
	private String create_timestamp;// 申请处理时间
	private String order_id;// 任务id

	/**
	 * State and flag are kept as raw strings, and no allowed values are enforced here.
	 */
	private String order_state;// 任务状态
	private String order_relationship;// 特殊意见标志

	/**
	 * Every field starts as null until a setter fills it.
	 */
	public MyDocumentVo() {
		super();
	}

	public String getRet_code() {
		return ret_code;
	}

	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}

	public String getSys_name() {
		return sys_name;
	}

	public void setSys_name(String sys_name) {
		this.sys_name = sys_name;
	}

	public String getApply_type_name() {
		return apply_type_name;
	}

	public void setApply_type_name(String apply_type_name) {
		this.apply_type_name = apply_type_name;
	}

	public String getOriginal_apply_personnel_name() {
		return original_apply_personnel_name;
	}

	public void setOriginal_apply_personnel_name(
			String original_apply_personnel_name) {
		this.original_apply_personnel_name = original_apply_personnel_name;
	}

	public String getOriginal_apply_personnel_no() {
		return original_apply_personnel_no;
	}

	public void setOriginal_apply_personnel_no(
			String original_apply_personnel_no) {
		this.original_apply_personnel_no = original_apply_personnel_no;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_timestamp() {
		return create_timestamp;
	}

	public void setCreate_timestamp(String create_timestamp) {
		this.create_timestamp = create_timestamp;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getOrder_relationship() {
		return order_relationship;
	}

	public void setOrder_relationship(String order_relationship) {
		this.order_relationship = order_relationship;
	}

	/**
	 * Only order_id is compared, and every other field is ignored. Two entries for the same task,
	 * one with state "1" and one with state "2", are therefore equal.
	 */
	public boolean equals(Object obj) {
		MyDocumentVo vo = (MyDocumentVo) obj;
		if (this.order_id.equals(vo.getOrder_id())) {
			return true;
		} else {
			return false;
		}
	}

	public int hashCode() {
		// A null order_id hashes to 0, and any other value uses the string's own hash. This stays
		// consistent with equals because both read only order_id.
		return order_id == null ? 0 : order_id.hashCode();
	}

}
