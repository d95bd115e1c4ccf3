/*
 * Holds one loan bill row as ten strings: the credit head id, bill code, status code and status
 * display name, creation time, creator and customer names, a button flag, a return reason and an
 * attachment address. Every value is stored and returned exactly as passed, so status, flag and
 * time stay text and callers compare them as strings. The constructor fills every field, and each
 * field has its own getter and setter.
 */
package com.velroto.moa.wms.loan.bean;

/**
 * 借款单列表bean
 * 借款描述
 * 借款状态
 * 提交时间条
 * 填报人姓名
 */
public class LoanBillListBean {
	
	private String wms_cre_credit_head_id;
	private String bill_code;
	private String bill_status;
	private String bill_status_name;
	private String create_timestamp;
	private String create_user_name;
	private String customer_name;
	/**
	 * Stored as text with no meaning enforced here; whatever reads it decides which values count
	 * as set.
	 */
	private String is_show_button_flag;
	private String return_reason;
	private String attachment_address;

	public String getAttachment_address() {
		return attachment_address;
	}
	public void setAttachment_address(String attachment_address) {
		this.attachment_address = attachment_address;
	}
	public String getReturn_reason() {
		return return_reason;
	}
	public void setReturn_reason(String return_reason) {
		this.return_reason = return_reason;
	}
	/**
	 * The attachment address comes first here although it is declared last among the fields. All
	 * ten parameters are Strings, so the compiler cannot catch two of them passed in the wrong
	 * order.
	 */
	public LoanBillListBean(String attachment_address,
			String wms_cre_credit_head_id, String bill_code, String bill_status,
			String bill_status_name, String create_timestamp,
			String create_user_name, String customer_name,
			String is_show_button_flag, String return_reason) {
		this.attachment_address = attachment_address;
		this.wms_cre_credit_head_id = wms_cre_credit_head_id;
		this.bill_code = bill_code;
		this.bill_status = bill_status;
		this.bill_status_name = bill_status_name;
		this.create_timestamp = create_timestamp;
		this.create_user_name = create_user_name;
		this.customer_name = customer_name;
		this.is_show_button_flag = is_show_button_flag;
		this.return_reason = return_reason;
	}
	public String getWms_cre_credit_head_id() {
		return wms_cre_credit_head_id;
	}
	public void setWms_cre_credit_head_id(String wms_cre_credit_head_id) {
		this.wms_cre_credit_head_id = wms_cre_credit_head_id;
	}
	public String getBill_code() {
		return bill_code;
	}
	public void setBill_code(String bill_code) {
		this.bill_code = bill_code;
	}
	public String getBill_status() {
		return bill_status;
	}
	public void setBill_status(String bill_status) {
		this.bill_status = bill_status;
	}
	public String getBill_status_name() {
		return bill_status_name;
	}
	public void setBill_status_name(String bill_status_name) {
		this.bill_status_name = bill_status_name;
	}
	public String getCreate_timestamp() {
		return create_timestamp;
	}
	public void setCreate_timestamp(String create_timestamp) {
		this.create_timestamp = create_timestamp;
	}
	public String getCreate_user_name() {
		return create_user_name;
	}
	public void setCreate_user_name(String create_user_name) {
		this.create_user_name = create_user_name;
	}
	public String getCustomer_name() {
		return customer_name;
	}
	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
	public String getIs_show_button_flag() {
		return is_show_button_flag;
	}
	public void setIs_show_button_flag(String is_show_button_flag) {
		this.is_show_button_flag = is_show_button_flag;
	}
	
	
}
