/*
 * Holds one document row for MyDocumentAdapter: applicant, type, content, timestamp, and the order
 * state and relationship codes, each exposed through a getter and setter. Identity rests on
 * order_id alone. equals and hashCode both ignore every other field, so two objects with the same
 * order ID match in collections even if their other fields differ.
 */
package com.velroto.moa.ioa.document.vo;

public class MyDocumentVo {
	private String order_id;
	private String apply_type_name;
	private String original_apply_personnel_name;
	private String original_apply_personnel_no;
	private String content;
	private String create_timestamp;
	private String ret_msg;
	private String ret_code;
	/**
	 * Kept as text; MyDocumentAdapter strips a ".0" suffix and parses it as an integer, using 1 to
	 * 7 to pick the status icon.
	 */
	private String order_state;
	/**
	 * The value "1" (or "1.0") marks a copied-in document in MyDocumentAdapter, which then shows
	 * the notice icon.
	 */
	private String order_relationship;
	/**
	 * Held as an int, unlike the other codes; type 60 sends a tapped row to
	 * LeaveOfficeDetailActivity.
	 */
	private int apply_type_id;
	private String sys_name;

	public String getSys_name() {
		return sys_name;
	}

	public void setSys_name(String sys_name) {
		this.sys_name = sys_name;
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

	public int getApply_type_id() {
		return apply_type_id;
	}

	public void setApply_type_id(int apply_type_id) {
		this.apply_type_id = apply_type_id;
	}

    @Override
    public boolean equals(Object o) {
        // Equality compares order_id values only; an object that is not a MyDocumentVo, including
        // null, is never equal.
        if (!(o instanceof MyDocumentVo)) return false;
        MyDocumentVo vo = (MyDocumentVo) o;
        return order_id.equals(vo.getOrder_id());
    }

    @Override
    public int hashCode() {
        // A null order_id hashes to 0. Hashing only order_id gives equal objects equal hash codes,
        // as hashed collections require.
        return order_id == null ? 0 : order_id.hashCode();
    }
}
